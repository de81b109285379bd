/*
 * Returns the source unchanged for a null filter, the original or a missing table. Otherwise it
 * reads all pixels into one array and replaces each pixel's RGB through the table, keeping alpha.
 * It then writes the pixels back into the source if it is mutable, or else into a mutable copy.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

// Maps each pixel through the filter's lookup image (blue picks the 64x64 tile, red and green the
// x and y in it) and mixes the result with the original by the strength.
public class FilterApplier {

    public static Bitmap applyFilter(Context context, Bitmap source, FilterParams params, float strength) {
        if (params == null || params.isOriginal || params.lut == null) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] lut = params.lut;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Blue picks a point between two tiles. For example, b = 130 gives 130 * 63 / 255 ≈
            // 32.12, so tiles 32 and 33 are blended with f ≈ 0.12.
            float blue = b * 63 / 255f;
            int tile1 = (int) blue;
            // Clamped so that b = 255 (blue 63.0) reads tile 63 for both, rather than a tile past
            // the end.
            int tile2 = Math.min(63, tile1 + 1);
            float f = blue - tile1;
            int x = Math.round(r * 63 / 255f), y = Math.round(g * 63 / 255f);
            // The table is read as 512 pixels wide. Tile t sits at column t % 8 and row t / 8 of
            // 64-pixel blocks; for example, tile 10 starts at x 128, y 64.
            int c1 = lut[((tile1 / 8) * 64 + y) * 512 + (tile1 % 8) * 64 + x];
            int c2 = lut[((tile2 / 8) * 64 + y) * 512 + (tile2 % 8) * 64 + x];
            pixels[i] = (c & 0xff000000)
                    | mix(r, lerp(c1 >> 16, c2 >> 16, f), strength) << 16
                    | mix(g, lerp(c1 >> 8, c2 >> 8, f), strength) << 8
                    | mix(b, lerp(c1, c2, f), strength);
        }
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static float lerp(int a, int b, float f) {
        // Masks each channel to 0..255, because callers pass shifted colors that still carry the
        // higher bytes.
        return (a & 0xff) + ((b & 0xff) - (a & 0xff)) * f;
    }

    private static int mix(int original, float filtered, float strength) {
        // Strength 0 keeps the original and 1 the filtered value; the result is rounded and
        // clamped to 0..255.
        return Math.max(0, Math.min(255, Math.round(original + (filtered - original) * strength)));
    }
}
