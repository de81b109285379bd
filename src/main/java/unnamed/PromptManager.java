/*
 * Holds two preference key names and reads a boolean from the given context's default
 * SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PromptManager {
    public static final String KEY_AUTO_SAVE = "autoSave";
    public static final String soundOnKey = "soundOn";

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
