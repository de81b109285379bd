// Stand-in for the Crashlytics crash reporting kit: reports go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // Only logged; Crashlytics reports a non-fatal.
        Log.e("Crashlytics", "logException", throwable);
    }
}
