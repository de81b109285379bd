/*
 * Feeds synthetic one- and two-pointer MotionEvents to the detector from
 * TouchGestureDetector.create and records what its listener receives. Drag offsets and the fling
 * direction are appended to a string in order, and pinch factors are multiplied into scale. Each
 * event is stamped 10 ms after the last, which gives the detector a time base for velocity.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureDetectorTest {

    private final StringBuilder calls = new StringBuilder();
    private float scale = 1;
    private long time = SystemClock.uptimeMillis();

    /**
     * Pointer i gets id i and the given x. y is always 100, so all movement is horizontal.
     */
    private MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        time += 10;
        // The arguments after the coordinates are zero meta state, zero buttons, unit x and y
        // precision, and zero for device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void reportsDragPastSlopFlingAndPinch() {
        TouchGestureDetector detector = TouchGestureDetector.create(RuntimeEnvironment.getApplication(), new TouchGestureDetector.GestureListener() {
            public void onFling(float x, float y, float vx, float vy) { calls.append("fling ").append(vx < 0).append(' '); }
            public void onDrag(float dx, float dy) { calls.append("drag ").append((int) dx).append(' '); }
            public void onScale(float factor, float fx, float fy) { scale *= factor; }
        });
        assertTrue(detector instanceof TouchGestureDetector.ScaleTouchDetector);
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // The 3 px move gives no drag, so it stays within the slop. The drag at 160 reports 60,
        // measured from the down point at 100, not from 103.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 103));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 160));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 220));
        // The up event at 280 adds no drag, only one fling, and the test expects its vx to be
        // below zero.
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 280));
        assertEquals("drag 60 drag 60 fling true ", calls.toString());

        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // Puts pointer index 1 into the action bits to mark the second finger going down.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        for (int i = 1; i <= 5; i++) {
            // Each step moves the fingers 40 px further apart. The gap grows from 100 px to 300 px
            // after five moves, so the product of the reported factors must exceed 1.1.
            detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100 - 20 * i, 200 + 20 * i));
        }
        // No pointer has lifted, so the detector is still in a pinch.
        assertTrue(detector.isScaling());
        assertTrue(scale > 1.1f);
    }
}
