/*
 * Robolectric tests for the ActivityCameraNew camera screen. setUp registers a back and a front
 * fake camera and writes a coloured test scene to a PNG whose path is passed through a system
 * property; tearDown clears that property. Each test builds the screen with start and drives
 * shutter, volume key, gallery, filter, frame and flash controls, or the no-camera path. Capture
 * ends off the UI thread, so awaitEditor polls for the started editor, and the photo is read from
 * the BitmapHolder singleton. Pixels are compared after near() snaps each one to a pure colour.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import unnamed.BitmapHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCameraNewTest {
    private ActivityCameraNew activity;
    private BeautyCameraGLSurfaceView preview;

    // The camera sees a 300x400 picture: red above, blue below, a green square top left.
    @Before
    public void setUp() throws Exception {
        // Starting from no cameras makes these two the only ones; the no-camera test clears them
        // again.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        // Clipping the first canvas to the bottom half makes drawColor fill only that half with
        // blue.
        canvas.clipRect(0, 200, 300, 400);
        canvas.drawColor(Color.BLUE);
        // A new canvas starts unclipped, so the top half can be clipped and filled red; the next
        // clip narrows it to the 60x60 corner filled green.
        canvas = new Canvas(scene);
        canvas.clipRect(0, 0, 300, 200);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 60, 60);
        canvas.drawColor(Color.GREEN);
        File file = File.createTempFile("scene", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // tearDown clears this property so the scene does not carry over into other tests.
        System.setProperty("nara.camera.image", file.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("nara.camera.image");
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(ActivityCameraNew.class, intent).setup().get();
        preview = (BeautyCameraGLSurfaceView) activity.findViewById(R.id.cameraPreview_surfaceView);
        // 400 ms of main-looper time lets the screen's posted start-up work run before the test
        // touches it.
        idle(400);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Capture runs on a worker thread, then starts the editor on the UI thread.
    private Intent awaitEditor() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Polls up to 200 times at 25 ms each (about 5 seconds), running due main-looper tasks
        // every round so a start posted from the worker can happen. peek leaves the intent in
        // place, and get removes it, so a later call sees only newer starts; the result is null on
        // timeout.
        for (int i = 0; i < 200 && shadow.peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            idle(0);
        }
        return shadow.getNextStartedActivity();
    }

    private static void assertScene(Bitmap photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        assertTrue(w % 2 == 0 && h % 2 == 0);
        // Points a few pixels in from the edges must be green at top left, red at top right and
        // blue at bottom centre, so the photo keeps the scene's orientation and is neither rotated
        // nor mirrored.
        assertEquals(Color.GREEN, near(photo.getPixel(2, 2)));
        assertEquals(Color.RED, near(photo.getPixel(w - 3, 2)));
        assertEquals(Color.BLUE, near(photo.getPixel(w / 2, h - 3)));
    }

    private static int near(int c) {
        // Each channel becomes 255 above 128 and 0 otherwise, so blended or filtered pixels still
        // match: for example, (200, 40, 30) gives pure red.
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }

    @Test
    public void shutterOpensEditorWithCapturedPhoto() throws Exception {
        // The camera intent comes from the real main screen, so the test also covers how the main
        // screen launches the camera.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCameraNew.class.getName(), camera.getComponent().getClassName());
        start(camera);
        // Launched from the main screen, the preview uses the front camera.
        assertTrue(preview.isFrontFacing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_filter_container).getVisibility());
        View frame = activity.findViewById(R.id.cameraPreview_afl);
        // The preview frame is 3:4 within one pixel: a frame 640 high must be 480 wide.
        assertEquals(frame.getHeight() * 480 / 640, frame.getWidth(), 1);
        // The capture bar fills the screen height that the frame leaves over.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - frame.getHeight(),
                activity.findViewById(R.id.bar_capturePhoto).getHeight(), 1);

        activity.findViewById(R.id.btn_capture).performClick();
        Intent editor = awaitEditor();
        assertEquals(ProEditAdjustActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra(ProEditAdjustActivity.fromCameraExtraKey, false));
        // The editor gets filter id 10000, level 0.7 and an "ori" value of 6.
        assertEquals(10000, editor.getIntExtra(ProEditAdjustActivity.selectedFilterIdExtraKey, 0));
        assertEquals(0.7f, editor.getFloatExtra(ProEditAdjustActivity.selectedFilterLevelExtraKey, 0), 1e-6);
        assertEquals(6, editor.getIntExtra("ori", 0));
        Bitmap photo = BitmapHolder.getInstance().getBitmap();
        // The front camera capture is 960x1280, again 3:4.
        assertEquals(960, photo.getWidth());
        assertEquals(1280, photo.getHeight());
        assertScene(photo);

        Activity edit = Robolectric.buildActivity(ProEditAdjustActivity.class, editor).setup().get();
        boolean shown = false;
        // Polls up to 100 rounds of 50 ms until the drawn editor window shows the scene.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            idle(50);
            shown = showsScene(edit.getWindow().getDecorView());
        }
        assertTrue(shown);
    }

    // The screen shows all three colours of the scene.
    private static boolean showsScene(View root) {
        // root must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int red = 0, green = 0, blue = 0;
        // Every second pixel in both directions is sampled, which is a quarter of the pixels. The
        // limits count sampled pixels, with a lower one for green because the green square is
        // small.
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) {
                int c = near(shot.getPixel(x, y));
                red += c == Color.RED ? 1 : 0;
                green += c == Color.GREEN ? 1 : 0;
                blue += c == Color.BLUE ? 1 : 0;
            }
        }
        return red > 100 && green > 20 && blue > 100;
    }

    @Test
    public void volumeKeyTakesOneBackCameraPhotoCroppedSquare() throws Exception {
        start(new Intent());
        // One tap switches from the default front camera to the back camera.
        activity.findViewById(R.id.img_switch_camera).performClick();
        assertFalse(preview.isFrontFacing());
        // From the default frame, one tap gives the 1:1 ratio.
        activity.findViewById(R.id.btn_frame).performClick();
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one, preview.getPreviewRatio());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key));
        // Both key presses are consumed, but the null check after the 300 ms wait shows that only
        // one editor is started.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key));
        assertNotNull(awaitEditor());
        Thread.sleep(300);
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Bitmap photo = BitmapHolder.getInstance().getBitmap();
        // The 1:1 frame gives a square photo.
        assertEquals(photo.getWidth(), photo.getHeight());
        assertScene(photo);
    }

    @Test
    public void filterTapFlingAndSlider() {
        start(new Intent());
        FilterListView list = (FilterListView) activity.findViewById(R.id.filter_list_view);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.filter_seekbar);
        ArrayList<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        // The third child of the list's first row is expected to match the filter at index 2 of
        // FilterInfoManager's list.
        View item = ((ViewGroup) list.getChildAt(0)).getChildAt(2);
        item.performClick();
        idle(100);
        assertEquals(infos.get(2).name, ((TextView) activity.findViewById(R.id.filterText)).getText().toString());
        assertEquals(infos.get(2).lutPath, preview.getFilterType());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Tapping the selected filter again hides the slider, and a third tap shows it again.
        item.performClick();
        idle(400);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        item.performClick();
        idle(400);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        seekBar.setProgress(40);
        // Slider progress 40 maps to filter level 0.4.
        assertEquals(0.4f, preview.getFilterLevel(), 1e-6);

        long t = SystemClock.uptimeMillis();
        // A leftward swipe at y=200, from x=250 to x=40, sent as down, two moves and up 10 ms
        // apart, moves the selection from filter 2 to filter 3.
        float[] xs = {250, 180, 110, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
        }
        assertEquals(infos.get(3).lutPath, preview.getFilterType());
    }

    @Test
    public void frameAndFlashButtonsCycleWithIcons() {
        start(new Intent());
        ImageView frame = (ImageView) activity.findViewById(R.id.btn_frame);
        ImageView flash = (ImageView) activity.findViewById(R.id.img_flash_camera);
        frame.performClick();
        assertEquals(R.drawable.btn_frame_one2one, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // Before any flash tap the icon is the auto one that is not the white variant; the frame
        // taps above do not change it.
        assertEquals(R.drawable.btn_flashauto, shadowOf(flash.getDrawable()).getCreatedFromResId());
        frame.performClick();
        // A second frame tap moves on to 4:3 with the white three2four icon.
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three, preview.getPreviewRatio());
        assertEquals(R.drawable.btn_frame_three2four_white, shadowOf(frame.getDrawable()).getCreatedFromResId());

        String[] modes = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};
        int[] icons = {R.drawable.btn_flashon_white, R.drawable.btn_flashoff_white, R.drawable.btn_flashauto_white};
        // Starting from auto, taps cycle on, off, auto, and each tap sets the camera's flash mode
        // and the matching white icon.
        for (int i = 0; i < modes.length; i++) {
            flash.performClick();
            assertEquals(modes[i], preview.getCamera().getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }

        Camera.Parameters params = preview.getCamera().getParameters();
        // With no supported flash modes, after b() the flash button is expected to be unclickable
        // and to show the off icon.
        shadowOf(params).setSupportedFlashModes();
        try {
            activity.b();
            idle(0);
            assertFalse(flash.isClickable());
            assertEquals(R.drawable.btn_flashoff_white, shadowOf(flash.getDrawable()).getCreatedFromResId());
        } finally {
            // The finally block puts the three modes back even if an assertion above fails.
            shadowOf(params).setSupportedFlashModes("auto", "on", "off");
        }
    }

    @Test
    public void galleryPickOpensEditorAndBackClosesPanelFirst() {
        start(new Intent());
        activity.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery is opened for a result with the activity's pickPhotoRequestCode.
        assertEquals(activity.pickPhotoRequestCode, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Feeding back an OK result that carries a content URI must start the editor with that URI
        // as a string.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(uri.toString(), editor.getStringExtra(ProEditAdjustActivity.imageUriExtraKey));
        // The default of true means this passes only if fromCamera is present and set to false.
        assertFalse(editor.getBooleanExtra(ProEditAdjustActivity.fromCameraExtraKey, true));

        // The first back press hides the filter panel (shown at start) instead of finishing; the
        // second press finishes the screen.
        activity.onBackPressed();
        idle(400);
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_filter_container).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCameraTheScreenTellsAndCloses() {
        // With no cameras, the screen is expected to finish and show the camera_open_failed toast.
        ShadowCamera.clearCameraInfo();
        start(new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.camera_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
