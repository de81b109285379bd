/*
 * Two stores share this class. Instances write to a private named SharedPreferences file and hold
 * objects as strings through an ObjectSerializer given on each call. Static members fetch the
 * default preferences of InstaCameraApplication.appContext on every call. All writes use apply(),
 * so the new value can be read at once and reaches disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * Preferences: the static members use the app's default preferences, an instance its own named file.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A missing key and a string that fails to deserialize both give null.
     */
    public Object get(String key, ObjectSerializer serializer) {
        String value = prefs.getString(key, null);
        return value == null ? null : serializer.deserialize(value);
    }

    /**
     * edit() runs before serialize; if serialize throws, apply is never reached and nothing is
     * stored.
     */
    public void put(String key, Object value, ObjectSerializer serializer) {
        prefs.edit().putString(key, serializer.serialize(value)).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    private static SharedPreferences shared() {
        return PreferenceManager.getDefaultSharedPreferences(InstaCameraApplication.appContext);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return shared().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        shared().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return shared().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        shared().edit().putInt(key, value).apply();
    }

    /**
     * The overloads pick the type from the default: get("SavePhotoTimes", -1) reads an int and
     * get(key, -1L) a long. Reading a key stored as another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return shared().getLong(key, defValue);
    }

    public static String get(String key, String defValue) {
        return shared().getString(key, defValue);
    }

    public static void put(String key, String value) {
        shared().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        shared().edit().putLong(key, value).apply();
    }
}
