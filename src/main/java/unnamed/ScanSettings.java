package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Scan settings kept in preferences: the extra photo source that the scanner lists after the
 * media store buckets (its key, name and path, whether it is enabled or was dismissed).
 */
public class ScanSettings {
    private final SharedPreferences prefs;

    private ScanSettings(Context context) {
        prefs = context.getSharedPreferences("ScanSettings", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper per call; all read the same "ScanSettings" file.
     */
    public static ScanSettings getInstance(Context context) {
        return new ScanSettings(context);
    }

    /**
     * Both flags are false until written.
     */
    public boolean isSourceEnabled() {
        return prefs.getBoolean("source_enabled", false);
    }

    public boolean isSourceDismissed() {
        return prefs.getBoolean("source_dismissed", false);
    }

    /**
     * Key, name and path are null until written.
     */
    public String getSourceKey() {
        return prefs.getString("source_key", null);
    }

    public String getSourceName() {
        return prefs.getString("source_name", null);
    }

    public String getSourcePath() {
        return prefs.getString("source_path", null);
    }
}
