package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.brinedor.fotobeautyengine.FaceDynamicPoints;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.Rotation;

// Stand-in for the engine's base camera renderer: camera texture, framebuffer, sizes and face state.
public abstract class BaseVideoRenderer implements GLSurfaceView.Renderer {

    protected static final float[] vertexCoords = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    protected static final float[] flippedVertexCoords = {1f, -1f, -1f, -1f, 1f, 1f, -1f, 1f};

    protected final String dataPath;
    protected final FloatBuffer vertexCoordBuffer = floatBuffer();
    protected final FloatBuffer texCoordBuffer = floatBuffer();
    protected final int[] framebufferIds = new int[1];
    protected final int[] viewportRect = new int[4];
    protected int inputTextureId;
    protected int sourceTextureId;
    protected int incomingWidth;
    protected int incomingHeight;
    protected int viewWidth;
    protected int viewHeight;
    protected int frameCount;
    protected int maxFrames = Integer.MAX_VALUE;
    protected boolean paused;
    protected boolean mirrored;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    protected boolean faceDetected;
    protected Rotation rotation;
    protected FaceDynamicPoints facePoints;
    protected FrameRecorder frameSink;

    public BaseVideoRenderer(Context context, CameraGLSurfaceView.a surfaceView) {
        dataPath = context.getFilesDir().getPath();
    }

    private static FloatBuffer floatBuffer() {
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setIncomingSize(int width, int height) {
        incomingWidth = width;
        incomingHeight = height;
        updateIncomingSize();
        updateTextureCoords(width, height);
    }

    public abstract void updateIncomingSize();

    public abstract void updateTextureCoords(float outputWidth, float outputHeight);

    public abstract void tickFrameCounter();

    protected void onFrameLimitReached() {
        frameSink = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        inputTextureId = ids[0];
        sourceTextureId = ids[0];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        paused = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!paused) {
            tickFrameCounter();
        }
    }

    public void onPause() {
        paused = true;
    }
}
