package unnamed;

import jp.co.cyberagent.android.gpuimage.export.Rotation;

// Stand-in for the engine's native face tracker: finds no face here and passes the camera texture on.
public class FaceTracker {

    public interface FaceTrackerListener {
    }

    private int inputTexture;

    public void init() {
    }

    public void start(String dataPath, boolean mirrored, FaceTrackerListener listener) {
    }

    public void setRotation(Rotation rotation) {
    }

    public void setIncomingSize(int width, int height) {
    }

    public void setInputTexture(int textureId) {
        inputTexture = textureId;
    }

    public void detect() {
    }

    public int getOutputTexture() {
        return inputTexture;
    }

    public void release() {
    }
}
