package unnamed;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

// Hands a photo from one screen to the next in memory; it is written to its path only when asked.
public class BitmapHolder {
    /**
     * One holder for the whole process. A later saveBitmap replaces the bitmap held before.
     */
    private static final BitmapHolder instance = new BitmapHolder();
    private Bitmap bitmap;

    public static BitmapHolder getInstance() {
        return instance;
    }

    public void saveBitmap(Bitmap bitmap, String path, boolean writeFile) {
        // The bitmap is kept in memory even if writing the file fails; the error is only printed.
        this.bitmap = bitmap;
        if (writeFile) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                // JPEG at quality 95, so any alpha is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // The bitmap is only dropped, not recycled: the editor may still show it.
    public void clear() {
        bitmap = null;
    }
}
