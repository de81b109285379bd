/*
 * Decodes a content Uri into a Bitmap no larger than the limit getMaxSize gives for the type.
 * decode reads only the bounds first. It then picks a power-of-two sample size that keeps the
 * decode within twice the limit, and scales down exactly. Any failure returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

// Image sources by type: type 1 is a full photo, decoded with its longer side at most 2048.
public class ImageSourceFactory {

    public static int getSourceType(int type) {
        return type;
    }

    /**
     * Every type other than 1, including 0 and negatives, gets 1024.
     */
    public static int getMaxSize(int type) {
        return type == 1 ? 2048 : 1024;
    }

    public static Bitmap decode(Context context, Uri uri, int type) {
        int maxSize = getMaxSize(type);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example with limit 2048 and a 6000x4000 image: 6000 > 4096, so the sample becomes 2,
            // and 3000 then ends the loop.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize * 2) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // Continuing, about 3000x2000 gives ratio 0.683 and a 2048x1365 result; smaller images
            // are never scaled up, and a null decode ends in the catch.
            float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (ratio < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
