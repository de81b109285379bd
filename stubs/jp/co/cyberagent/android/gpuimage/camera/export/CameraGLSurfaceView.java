package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapScaler;

// Stand-in for the camera engine's GL camera preview: runs android.hardware.Camera and shows what it "sees".
/** The frame seen is the image file named by the system property nara.camera.image, else a plain generated one. */
public class CameraGLSurfaceView extends View {

    /** A surface that a renderer draws for. */
    public interface a {
    }

    /** Capture callback: the JPEG of a photo. */
    public interface b {
        void a(byte[] jpeg);
    }

    /** Camera callbacks: error, open result, display orientation, flash modes known, switch done. */
    public interface c {
        void a(String message, Exception exception);

        void a(boolean isOpenFailed);

        void a(int screenOrientation);

        void b();

        void e();
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_one2one, Ratio_four2three, Ratio_fullscreen
    }

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO
    }

    private Camera camera;
    private boolean frontFacing;
    private int sensorOrientation;
    private int displayOrientation;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_none;
    private boolean takingPhoto;
    private boolean switchingCamera;
    private boolean soundOn = true;
    private boolean useAutoFocus;
    private int desiredWidth;
    private int desiredHeight;
    private int containerWidth;
    private int containerHeight;
    private int bgColor = Color.BLACK;
    private Bitmap scene;
    private b captureCallback;
    private c operateCallback;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraCaptureCallBack(b callback) {
        captureCallback = callback;
    }

    public void setCameraOperateCallBack(c callback) {
        operateCallback = callback;
    }

    public void setFrontFacing(boolean front) {
        frontFacing = front;
    }

    public void setDesiredSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    // Opens the camera of the wanted facing, else any camera there is.
    public void openCamera() {
        int count = Camera.getNumberOfCameras();
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = count - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (id < 0 || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontFacing) {
                id = i;
            }
        }
        try {
            if (id < 0) {
                throw new RuntimeException("no camera");
            }
            Camera.getCameraInfo(id, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            sensorOrientation = info.orientation;
            camera = Camera.open(id);
            camera.enableShutterSound(soundOn);
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (useAutoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            operateCallback.a(true);
            operateCallback.a("open camera failed", e);
            return;
        }
        String path = System.getProperty("nara.camera.image");
        scene = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                scene = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (scene == null) {
            scene = generatedFrame();
        }
        operateCallback.a(false);
        operateCallback.a(displayOrientation);
        operateCallback.b();
        requestLayout();
        invalidate();
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        switchingCamera = true;
        closeCamera();
        frontFacing = !frontFacing;
        openCamera();
        operateCallback.e();
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setIsSwitchCamera(boolean switching) {
        switchingCamera = switching;
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setUseAutoFocus(boolean use) {
        useAutoFocus = use;
    }

    public void setVideoBgColor(float r, float g, float b) {
        bgColor = Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    // Kept here only: this view draws the preview itself, and Robolectric's camera would store it as the
    // sensor orientation.
    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
        invalidate();
    }

    public ArrayList<String> getFlashLightList() {
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes == null ? new ArrayList<String>() : new ArrayList<String>(modes);
    }

    public void setCameraFlashlight(String mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    // The camera frame in its landscape sensor size, 0 while no camera is open.
    public int getPreviewWidth() {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().width;
    }

    public int getPreviewHeight() {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().height;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public void setSurfaceContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
        invalidate();
    }

    // Takes one photo; the JPEG holds the frame as the sensor sees it, turned by the sensor orientation
    // and, for the front camera, not mirrored like the preview.
    public void takePhoto() {
        if (camera == null || takingPhoto || switchingCamera) {
            return;
        }
        takingPhoto = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPictureSize();
                boolean turned = sensorOrientation % 180 != 0;
                Bitmap upright = BitmapScaler.scale(scene, turned ? size.height : size.width, turned ? size.width : size.height);
                Matrix matrix = new Matrix();
                if (frontFacing) {
                    matrix.postScale(-1f, 1f);
                }
                matrix.postRotate(-sensorOrientation);
                Bitmap raw = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                raw.compress(Bitmap.CompressFormat.JPEG, 95, out);
                captureCallback.a(out.toByteArray());
            }
        });
    }

    private static Bitmap generatedFrame() {
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setShader(new LinearGradient(0, 0, 0, 640, 0xFF87CEEB, 0xFF3C6E47, Shader.TileMode.CLAMP));
        new Canvas(frame).drawPaint(p);
        return frame;
    }

    // Draws the frame to fill the container; in 1:1 only its middle square is left uncovered.
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (camera == null || scene == null) {
            return;
        }
        int w = containerWidth > 0 ? containerWidth : getWidth();
        int h = containerHeight > 0 ? containerHeight : getHeight();
        float s = Math.max((float) w / scene.getWidth(), (float) h / scene.getHeight());
        int cw = Math.round(w / s);
        int ch = Math.round(h / s);
        int left = (scene.getWidth() - cw) / 2;
        int top = (scene.getHeight() - ch) / 2;
        canvas.drawBitmap(scene, new Rect(left, top, left + cw, top + ch), new Rect(0, 0, w, h), paint);
        if (previewRatio == EnumPreviewRatio.Ratio_one2one && h > w) {
            paint.setColor(bgColor);
            canvas.drawRect(0, 0, w, (h - w) / 2, paint);
            canvas.drawRect(0, (h + w) / 2, w, h, paint);
        }
    }
}
