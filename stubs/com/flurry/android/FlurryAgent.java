// Stand-in for the Flurry analytics agent: sessions and events go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "Flurry";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "continueSessionMillis " + millis);
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "reportLocation " + report);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "captureUncaughtExceptions " + capture);
    }

    public static void onStartSession(Context context, String apiKey) {
        // The API key is ignored here, while Flurry starts the session under it.
        Log.i(TAG, "startSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "endSession " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "pageView");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
