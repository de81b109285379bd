/*
 * Each public method fixes a target package, plus an activity class for two of them, and calls
 * share(). share writes the bitmap as a JPEG into a cache folder and starts an ACTION_SEND intent
 * pointing at that file. It then reports the outcome through the optional callback. All of this
 * runs synchronously on the caller's thread, including the compression.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

// Sends a photo to a named app by an ACTION_SEND intent; an app that is not installed reports failure.
public class ShareHelper {

    /**
     * Callers of this class always receive cancelled false; succeed is true only once
     * startActivity has returned without an exception.
     */
    public interface ShareCallback {
        void onShareResult(boolean succeed, boolean cancelled);
    }

    public static void shareToFacebook(Activity activity, Bitmap bitmap, String name, String text, String subject, ShareCallback callback) {
        share(activity, bitmap, name, text, subject, "com.facebook.katana", null, callback);
    }

    public static void shareToInstagram(Activity activity, Bitmap bitmap, String name, String text, String subject, ShareCallback callback) {
        share(activity, bitmap, name, text, subject, "com.instagram.android", null, callback);
    }

    public static void shareToTwitter(Activity activity, Bitmap bitmap, String name, String text, String subject, ShareCallback callback) {
        share(activity, bitmap, name, text, subject, "com.twitter.android", null, callback);
    }

    public static void shareToWeibo(Activity activity, Bitmap bitmap, String name, String text, String subject, ShareCallback callback) {
        share(activity, bitmap, name, text, subject, "com.sina.weibo", null, callback);
    }

    public static void shareToTumblr(Activity activity, Bitmap bitmap, String name, String text, String subject, ShareCallback callback) {
        share(activity, bitmap, name, text, subject, "com.tumblr", null, callback);
    }

    /**
     * This method and the ones after it pass a null subject, so EXTRA_SUBJECT is left out.
     */
    public static void shareToLine(Activity activity, Bitmap bitmap, String name, String text, ShareCallback callback) {
        share(activity, bitmap, name, text, null, "jp.naver.line.android", null, callback);
    }

    public static void shareToQq(Activity activity, Bitmap bitmap, String name, String text, ShareCallback callback) {
        share(activity, bitmap, name, text, null, "com.tencent.mobileqq", null, callback);
    }

    /**
     * These two use the same package and differ only in the activity class, which fixes the screen
     * the intent opens.
     */
    public static void shareToWechat(Activity activity, Bitmap bitmap, String name, String text, ShareCallback callback) {
        share(activity, bitmap, name, text, null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", callback);
    }

    public static void shareToMoment(Activity activity, Bitmap bitmap, String name, String text, ShareCallback callback) {
        share(activity, bitmap, name, text, null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", callback);
    }

    public static void shareToKakaoTalk(Activity activity, Bitmap bitmap, String name, String text, ShareCallback callback) {
        share(activity, bitmap, name, text, null, "com.kakao.talk", null, callback);
    }

    private static void share(Activity activity, Bitmap bitmap, String name, String text, String subject,
                              String packageName, String className, ShareCallback callback) {
        boolean succeed = false;
        // When this check fails, no file is written and no intent starts; the callback gets
        // succeed false.
        if (DensityUtils.isPackageInstalled(activity, packageName)) {
            // Falls back to the internal cache dir when getExternalCacheDir returns null, as it
            // does when external storage is unavailable.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            // The same name always maps to the same file, so sharing again overwrites it.
            File file = new File(dir, name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
                if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // With a class name the intent is explicit; otherwise setPackage only restricts
                // which of that package's activities may handle it.
                if (className != null) intent.setClassName(packageName, className);
                else intent.setPackage(packageName);
                activity.startActivity(intent);
                succeed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onShareResult(succeed, false);
        }
    }
}
