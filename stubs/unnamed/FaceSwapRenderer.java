package unnamed;

import android.graphics.Bitmap;

// Stand-in for the engine's GL face-swap renderer: uploads the background image; drawing is a no-op here.
public class FaceSwapRenderer {

    private int texture = -1;

    public boolean setMaskBitmap(Bitmap bitmap, int width, int height, ImageMask mask) {
        texture = TextureLoader.loadTexture(bitmap, texture, false);
        return texture > 0;
    }

    public void setIncomingSize(int width, int height) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void render(boolean faceDetected, int textureId, int[] rectRender, int[] rectWindow) {
    }

    public void release() {
        texture = -1;
    }
}
