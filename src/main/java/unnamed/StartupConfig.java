package unnamed;

import android.content.Context;

/** Start-up settings of the app: its context and a start-up flag. */
public class StartupConfig {

    private static boolean flag;
    private static Context context;

    /**
     * Static state: values live for the process and the last call wins.
     */
    public static void setFlag(boolean value) {
        flag = value;
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}
