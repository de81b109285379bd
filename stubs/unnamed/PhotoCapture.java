package unnamed;

import android.graphics.Bitmap;

// Stand-in for the engine's photo capture callback type.
public class PhotoCapture {

    public interface PhotoCaptureListener {
        void onCaptured(Bitmap bitmap);
    }
}
