/*
 * FrameInfo bundles a frame's buffers, texture and size; submit ignores every argument.
 */
package unnamed;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

// Stand-in for the engine's video encoder: no encoder here, submitted frames are dropped.
public class FrameRecorder {

    public static class FrameInfo {
        public final FloatBuffer vertexCoords;
        public final FloatBuffer textureCoords;
        public final int textureId;
        public final int width;
        public final int height;

        public FrameInfo(FloatBuffer vertexCoords, FloatBuffer textureCoords, int textureId, int width, int height) {
            this.vertexCoords = vertexCoords;
            this.textureCoords = textureCoords;
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }
    }

    public void submit(FrameInfo frame, CameraGLSurfaceView.EnumPreviewRatio ratio, int rotation) {
    }
}
