package unnamed;

import com.brinedor.fotobeautyengine.WaterMarkImp;

import java.nio.FloatBuffer;

// Stand-in for the engine's watermark holder that the video encoder draws from: no encoder here, so it keeps nothing.
public class WatermarkManager {

    private static final WatermarkManager instance = new WatermarkManager();

    public static WatermarkManager getInstance() {
        return instance;
    }

    public void setProgram(GlShaderProgram program, boolean owned) {
    }

    public void setVertexBuffer(FloatBuffer buffer) {
    }

    public void setWatermark(WaterMarkImp watermark) {
    }

    public void setVisible(boolean visible) {
    }
}
