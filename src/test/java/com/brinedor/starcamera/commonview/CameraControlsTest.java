/*
 * Robolectric tests for the camera UI controls, drawn with native graphics so pixels can be read
 * back. The first test sends horizontal touches to the filter seek bar, collects the values its
 * listener reports, then draws the bar into a bitmap and checks pixels on both sides of the
 * progress point. The second test checks the state order the timer and soft buttons return on each
 * click, that the video view calls its listener for each touch event, and how ShareState.toEnum
 * handles an unknown or null name.
 */
package com.brinedor.starcamera.commonview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brinedor.starcamera.camera.BeautyVideoView;
import com.brinedor.starcamera.commonview.EnumState.CamSoftState;
import com.brinedor.starcamera.commonview.EnumState.ShareState;
import com.brinedor.starcamera.commonview.EnumState.TimeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlsTest {

    /**
     * Builds a touch at horizontal position x and fixed y 10, with down time and event time both
     * set to now and no meta state.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    @Test
    public void seekBarMapsTouchToClampedValueAndDrawsBarAndThumb() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraFilterSeekBar bar = new CameraFilterSeekBar(activity, null);
        FrameLayout host = new FrameLayout(activity);
        // A 200 px wide bar makes x map simply to a value: x 50 is a quarter of the width.
        host.addView(bar, new FrameLayout.LayoutParams(200, 40));
        activity.setContentView(host);
        // Running the main looper lets layout happen, so the bar has its 200 px width before any
        // touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Float> values = new ArrayList<Float>();
        bar.setListener(new CameraFilterSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                values.add(value);
            }
        });
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -20));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260));
        // Each of the three events reports once. Down at 50 of 200 gives 0.25, the move to -20 is
        // clamped to 0, and the up at 260 is clamped to 1.
        assertEquals(List.of(0.25f, 0f, 1f), values);

        bar.setProgress(0.5f);
        Bitmap shot = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        // With progress 0.5, the middle row is grey left of x 100 and unpainted at x 150. The top
        // row is empty at x 50 but grey at x 99, so only the part near the progress point reaches
        // the top edge.
        assertEquals(Color.GRAY, shot.getPixel(50, 20));
        assertEquals(0, shot.getPixel(50, 2));
        assertEquals(Color.GRAY, shot.getPixel(99, 2));
        assertEquals(0, shot.getPixel(150, 20));
        // The same bitmap is reused without clearing, so the next check only proves that a pixel
        // that was transparent is now painted.
        bar.setProgress(7f);
        bar.draw(new Canvas(shot));
        assertEquals(Color.GRAY, shot.getPixel(150, 20));
    }

    @Test
    public void buttonsCycleTheirModesAndVideoViewReportsEveryTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraTimerButton timer = new CameraTimerButton(activity, null);
        // Each click moves to the next state and returns it: NONE, 1, 2, 5, then back to NONE.
        assertEquals(TimeState.TIME_1, timer.TimerClicked());
        assertEquals(TimeState.TIME_2, timer.TimerClicked());
        assertEquals(TimeState.TIME_5, timer.TimerClicked());
        assertEquals(TimeState.TIME_NONE, timer.TimerClicked());
        CameraSoftButton soft = new CameraSoftButton(activity, null);
        // The soft button only alternates between two states, and its first click returns
        // SOFT_NONE.
        assertEquals(CamSoftState.SOFT_NONE, soft.TimerClicked());
        assertEquals(CamSoftState.SOFT_1, soft.TimerClicked());
        assertEquals(CamSoftState.SOFT_NONE, soft.TimerClicked());

        BeautyVideoView video = new BeautyVideoView(activity);
        // A one-element array lets the anonymous listener change a count captured from a final
        // local.
        final int[] touches = {0};
        video.setVideoViewTouchListener(new BeautyVideoView.TouchListener() {
            @Override
            public void onTouch() {
                touches[0]++;
            }
        });
        video.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        video.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 9));
        video.onTouchEvent(touch(MotionEvent.ACTION_UP, 9));
        // Move and up are counted as well as down.
        assertEquals(3, touches[0]);

        assertEquals(ShareState.LINE, ShareState.toEnum("LINE"));
        // The match is case-sensitive: "line" and null both fall back to WECHAT.
        assertEquals(ShareState.WECHAT, ShareState.toEnum("line"));
        assertEquals(ShareState.WECHAT, ShareState.toEnum(null));
    }
}
