package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Debug log lines of the renderer, and the capture of the drawn frame.
 */
public class DebugLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Reads the current framebuffer (GL rows run bottom-up) and hands it on as an upright bitmap. */
    public static void capturePhoto(int width, int height, PhotoCapture.PhotoCaptureListener listener) {
        // Four bytes per RGBA pixel. Call this on the GL thread while the frame's context is
        // current.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // GL's RGBA byte order matches the ARGB_8888 memory layout, so the bytes are copied
        // unchanged.
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        listener.onCaptured(Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false));
    }
}
