package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves edited photos as JPEG files into the store folder (kept in preferences) and hands them to
 * the media scanner.
 */
public class ImageFileSaver {
    private static final String storePathKey = "store_path";

    public static String getStorePath() {
        File defaultDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nara");
        // A stored path takes precedence. The default folder under public Pictures applies only
        // until setStorePath is called.
        return PreferenceStore.get(storePathKey, defaultDir.getAbsolutePath());
    }

    public static void setStorePath(String path) {
        PreferenceStore.put(storePathKey, path);
    }

    public static String getTempDir() {
        return InstaCameraApplication.appContext.getCacheDir().getAbsolutePath();
    }

    /** Returns the written file, or null when the folder or the file can't be written. */
    public static File saveBitmap(Bitmap bitmap) {
        File dir = new File(getStorePath());
        // The result is ignored. A folder that can't be made shows up as a failed open below.
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                // The stream is closed even if compress throws.
                out.close();
            }
            return file;
        } catch (Exception e) {
            // A partly written file is removed before null is returned.
            file.delete();
            return null;
        }
    }

    public static void scanFile(String path, Context context) {
        // Lets the gallery list the new file. No callback is passed, so completion is not
        // reported.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
