package unnamed;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/** Starts the crash reporting kit with the application. */
public class KitInitializer {

    /**
     * Only logs the kit's class and package; a null kit throws.
     */
    public static void init(Context context, Crashlytics kit) {
        Log.i("KitInitializer", kit.getClass().getSimpleName() + " started for " + context.getPackageName());
    }
}
