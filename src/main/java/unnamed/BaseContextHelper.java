package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Holds no state; install can run more than once and only logs.
 */
public class BaseContextHelper {

    /** Run from attachBaseContext; the runtime loads every dex file itself, so this only records it. */
    public static void install(Context context) {
        Log.i("BaseContextHelper", "installed for " + context.getPackageName());
    }
}
