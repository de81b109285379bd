/*
 * Static wrappers over Flurry's logEvent. Screens become events named by a prefix plus the screen
 * name. sendEvent logs the category as the event name, with a one-entry parameter map whose key is
 * the action and whose value is the label. logError, logPreviewRatio, trackSelect and trackCommit
 * are sendEvent with a fixed category or key.
 */
package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** Screens and events of the app, reported to Flurry. */
public class EventTracker {

    public static void trackScreen(String screen) {
        FlurryAgent.logEvent("Screen_" + screen);
    }

    public static void trackScreenResume(String screen) {
        FlurryAgent.logEvent("ScreenResume_" + screen);
    }

    public static void sendEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(action, label);
        FlurryAgent.logEvent(category, params);
    }

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logError(String message) {
        sendEvent("Error", "message", message);
    }

    public static void logFilterEvent(Map<String, String> params) {
        FlurryAgent.logEvent("Filter", params);
    }

    public static void logPreviewRatio(String previewRatio, String desireRatio) {
        // Under the event PreviewRatio, the preview ratio becomes the key and the desired ratio
        // its value.
        sendEvent("PreviewRatio", previewRatio, desireRatio);
    }

    public static void trackSelect(String adjustment) {
        sendEvent("Adjust", "select", adjustment);
    }

    public static void trackCommit(String adjustment) {
        sendEvent("Adjust", "commit", adjustment);
    }
}
