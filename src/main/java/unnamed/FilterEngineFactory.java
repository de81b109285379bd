/*
 * A lazily created, process-wide instance that holds the application context and caches decoded
 * lookup tables by asset path, so each table is decoded once. Both entry points are synchronized,
 * so concurrent callers share one cache. A null or empty path yields original params with no
 * table. A failed read returns null and caches nothing, so a later call tries again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinedor.starcamera.camera.model.FilterInfo;

import java.io.InputStream;
import java.util.HashMap;

// Turns a FilterInfo into FilterParams, reading (once) the lookup image its lutPath names in the assets.
public class FilterEngineFactory {
    private static FilterEngineFactory instance;
    private final Context context;
    private final HashMap<String, int[]> luts = new HashMap<>();

    private FilterEngineFactory(Context context) {
        // The application context is kept, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FilterEngineFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterEngineFactory(context);
        }
        return instance;
    }

    public synchronized FilterParams createFilterParams(FilterInfo info) {
        if (info.lutPath == null || info.lutPath.isEmpty()) {
            return new FilterParams(true, null);
        }
        int[] lut = luts.get(info.lutPath);
        if (lut == null) {
            try (InputStream in = context.getAssets().open(info.lutPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                lut = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(lut, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Only the pixel array is cached, under its asset path; the decoded bitmap itself
                // is not kept.
                luts.put(info.lutPath, lut);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return new FilterParams(false, lut);
    }
}
