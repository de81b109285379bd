// Stand-in for the Answers analytics kit: events go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Only logged; Answers sends the event.
        Log.i("Answers", event.toString());
    }
}
