/*
 * Static wrappers over Answers custom events. Screen entry and exit share the event name "Screen"
 * and differ only in the attribute key. logEvent uses the category as the event name, the action
 * as the attribute key and the label as its value. logSelect and logCommit are logEvent under the
 * category "Adjust".
 */
package unnamed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/** Screens and events of the app, reported to Answers. */
public class AnalyticsLogger {

    public static void logScreen(String screen) {
        Answers.getInstance().logCustom(new CustomEvent("Screen").putCustomAttribute("enter", screen));
    }

    public static void logScreenExit(String screen) {
        Answers.getInstance().logCustom(new CustomEvent("Screen").putCustomAttribute("exit", screen));
    }

    public static void logEvent(String category, String action, String label) {
        Answers.getInstance().logCustom(new CustomEvent(category).putCustomAttribute(action, label));
    }

    public static void logSelect(String adjustment) {
        logEvent("Adjust", "select", adjustment);
    }

    public static void logCommit(String adjustment) {
        logEvent("Adjust", "commit", adjustment);
    }
}
