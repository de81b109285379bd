package unnamed;

import android.graphics.Bitmap;

// Stand-in for the engine's GL face-swap renderer: no face can be tracked here, so no mask is taken.
public class FaceSwapRenderer {

    public boolean setMaskBitmap(Bitmap bitmap, int width, int height, ImageMask mask) {
        return false;
    }

    public void setIncomingSize(int width, int height) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void render(boolean faceDetected, int textureId, int[] rectRender, int[] rectWindow) {
    }

    public void release() {
    }
}
