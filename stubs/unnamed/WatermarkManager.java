package unnamed;

import com.brinedor.fotobeautyengine.WaterMarkImp;

import java.nio.FloatBuffer;

// Stand-in for the engine's watermark holder that the video encoder draws from.
public class WatermarkManager {

    private static final WatermarkManager instance = new WatermarkManager();

    private GlShaderProgram program;
    private FloatBuffer vertexBuffer;
    private WaterMarkImp watermark;
    private boolean visible = true;

    public static WatermarkManager getInstance() {
        return instance;
    }

    public void setProgram(GlShaderProgram program, boolean owned) {
        this.program = program;
    }

    public void setVertexBuffer(FloatBuffer buffer) {
        vertexBuffer = buffer;
    }

    public void setWatermark(WaterMarkImp watermark) {
        this.watermark = watermark;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
