package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// Decoding with a size limit and thumbnails.
public class BitmapScaler {

    // Decodes data, subsampled by a power of two until it fits maxWidth x maxHeight; the bounds are
    // read from boundsData.
    public static Bitmap decode(byte[] data, byte[] boundsData, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is read here, so boundsData must describe the same image as data.
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        int sample = 1;
        // Example: 4000x3000 with a 1024x1024 limit goes to 2000x1500, then 1000x750, so the
        // sample is 4.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // Scales the bitmap to cover width x height and crops the middle.
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The larger factor makes both sides cover the target. Example: 1000x500 to 100x100 gives
        // s=0.2 and a 500x500 region starting at x=250.
        float s = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.min(bitmap.getWidth(), Math.round(width / s));
        int h = Math.min(bitmap.getHeight(), Math.round(height / s));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
