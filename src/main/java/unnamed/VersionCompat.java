/*
 * True on API level 16 and later.
 */
package unnamed;

import android.os.Build;

public class VersionCompat {

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
