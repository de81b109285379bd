package unnamed;

// Flags about the camera preview, kept in the preferences.
public class PreviewFlagStore {
    public static final String previewRatioReportKey = "previewRatioReport";

    /**
     * Same default preferences as PreferenceStore's static members, so key names must not collide.
     */
    public static boolean getFlag(String key, boolean defValue) {
        return PreferenceStore.getBoolean(key, defValue);
    }

    public static void setFlag(String key, boolean value) {
        PreferenceStore.putBoolean(key, value);
    }
}
