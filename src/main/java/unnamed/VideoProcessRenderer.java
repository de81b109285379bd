/*
 * A GLSurfaceView renderer that keeps the given Context and only logs, at error level, when the
 * surface is created and when its size changes; onDrawFrame issues no GL commands.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoProcessRenderer implements GLSurfaceView.Renderer {

    private Context context;

    public VideoProcessRenderer (Context context) {
        this.context = context;
    }

    /**
     * Tag built from the simple class name, so the log lines read VideoProcessRenderer.
     */
    private static final String logTag = VideoProcessRenderer.class.getSimpleName();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.e(logTag, "VideoProcessRender onSurfaceCreated ");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e(logTag, "VideoProcessRender onSurfaceChanged ");
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}
