package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    /** Maker, model and Android version, as sent with the installer report. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** A key for this device: its Android id, else its model. */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null. The model is used then, so devices of the same model share a
        // key.
        return id != null ? id : Build.MODEL;
    }
}
