/*
 * Static helpers for converting dp to pixels, checking the default Locale's language and country,
 * checking whether a package is installed, and reading total device memory. The restriction checks
 * build on the locale and package helpers.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class DensityUtils {

	/**
	 * 1 << 30 is 1073741824, computed as an int and widened to long.
	 */
	public static long ONE_GB = 1 << 30;

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dpToPx(Context ctx, float dpValue) {
		return (int) (dpValue * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isChinese() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();

		return language.equalsIgnoreCase("zh");
	}

	public static boolean isChineseMainland() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();

		// True only for language zh with country CN, compared case-insensitively; zh with no
		// country is false.
		return language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn");
	}

	public static boolean isTaiwanOrHongKong() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();

		return (language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("TW"))
				|| (language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("HK"));
	}

	/**
	 * A null name, an unknown package, or any other Exception or Error from PackageManager all
	 * give false.
	 */
	public static boolean isPackageInstalled(Context context, String packName) {
		if (packName != null) {
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
			} catch (Exception e) {
				return false;
			} catch (Error e) {
				return false;
			}
			return packageInfo != null;
		}
		return false;
	}

	/** Extra photo sources are not offered in mainland China. */
	public static boolean isRestricted() {
		return isChineseMainland();
	}

	/** A source whose app (its key is the package name) is already installed is not offered. */
	public static boolean isSourceRestricted(Context context, String sourceKey) {
		return isPackageInstalled(context, sourceKey);
	}

	@SuppressLint("NewApi")
	public static long getTotalMemory(Context context) {
		// Returns the total memory in bytes from ActivityManager.MemoryInfo; 0 means the value
		// could not be read, either because VersionCompat.isJellyBean() returned false or because
		// the lookup threw.
		if (VersionCompat.isJellyBean()) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				return mi.totalMem;
			} catch (Exception e) {

			}
		}
		return 0L;
	}

}
