/*
 * Checks FilterApplier.applyFilter with a synthetic 512x512 lookup image of 8x8 tiles, each tile
 * 64x64 cells. Each output channel must match the inverted input, mixed with the original by the
 * strength.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterApplierTest {

    // An inverting lookup image: cell (x, y) of tile b holds 255 minus the colour it stands for.
    @Test
    public void mapsEachPixelThroughItsTileAndCellAndMixesByStrength() {
        int[] lut = new int[512 * 512];
        for (int i = 0; i < lut.length; i++) {
            // For i, the tile is chosen in row-major order from 64 px blocks. For example x 70 and
            // y 130 give tile 2*8+1 = 17, so the cell stores 255 minus 24, 8 and 68, which are
            // 231, 247 and 187.
            int x = i % 512, y = i / 512, tile = (y / 64) * 8 + x / 64;
            lut[i] = Color.rgb(255 - (x % 64) * 255 / 63, 255 - (y % 64) * 255 / 63, 255 - tile * 255 / 63);
        }
        int[] colors = {Color.rgb(10, 200, 90), Color.rgb(255, 0, 128), Color.rgb(77, 150, 240)};
        Bitmap photo = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        for (float strength : new float[]{1f, 0.5f}) {
            // The pixels are reset on each pass, so the 0.5 run starts from the same input even if
            // applyFilter writes into photo.
            photo.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
            Bitmap result = FilterApplier.applyFilter(RuntimeEnvironment.getApplication(), photo, new FilterParams(false, lut), strength);
            for (int i = 0; i < colors.length; i++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int in = colors[i] >> shift & 0xff, out = result.getPixel(i, 0) >> shift & 0xff;
                    // The expected value is in + (255 - 2in)*strength. Strength 1 gives 255 - in,
                    // and 0.5 gives about 127.5, as for in 10. The tolerance of 3 allows for the
                    // 64-step lookup. The shift values 0, 8 and 16 pick blue, green and red, so
                    // alpha is never checked.
                    assertTrue(shift + ": " + in + " -> " + out, Math.abs(in + (255 - 2 * in) * strength - out) <= 3);
                }
            }
        }
    }
}
