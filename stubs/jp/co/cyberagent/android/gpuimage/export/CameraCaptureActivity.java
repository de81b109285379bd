package jp.co.cyberagent.android.gpuimage.export;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

// Stand-in for the camera engine's capture screen base: it opens the preview's camera while the screen is in front.
public class CameraCaptureActivity extends Activity {
    protected BeautyCameraGLSurfaceView p;
    /** Message 2: the preview container is sized, start the preview unless paused. */
    protected Handler q;
    /** Preview container width and height. */
    protected int n, o;
    /** Paused: set in onPause. */
    protected boolean x;
    /** The last recording failed. */
    protected boolean r;

    protected void a(BeautyCameraGLSurfaceView view, Activity activity, boolean frontFacing) {
        p = view;
        p.setFrontFacing(frontFacing);
        q = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2 && !x) {
                    p.startPreview();
                }
                return true;
            }
        });
    }

    // The screen size; the stand-in takes photos only.
    protected void a(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState state) {
        p.setDesiredSize(width, height);
    }

    // Switches between the front and back camera.
    protected void i() {
        p.switchCamera();
    }

    // Called when a recording fails; the stand-in does not record.
    protected void d() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        p.openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        x = true;
        p.closeCamera();
    }
}
