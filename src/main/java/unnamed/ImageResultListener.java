/*
 * Callback that hands over a finished image result as a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageResultListener {
    void onImageResult(Bitmap result);
}
