package unnamed;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

// Stand-in for the engine's GL filter pass (beauty and liquify): no GL here, so the frame passes through.
public class LiquifyEffect {

    private int outputTexture;

    public void init() {
    }

    public void release() {
        outputTexture = 0;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setIntensity(float intensity) {
    }

    public void setIncomingSize(int width, int height) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void setLiquifyInfo(FaceLiquifyInfo info) {
    }

    public void render(int textureId, FloatBuffer vertexCoords, FloatBuffer textureCoords) {
        outputTexture = textureId;
    }

    public int getOutputTexture() {
        return outputTexture;
    }
}
