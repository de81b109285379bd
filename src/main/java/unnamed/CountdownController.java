/*
 * A single Runnable reposts itself on a Handler bound to the thread that built the controller, and
 * counts its runs in a field that start, pause and resume share. pause only removes the pending
 * post and keeps the count, so resume continues from the tick reached. The state name gives the
 * length, and each tick lasts one hundredth of it.
 */
package unnamed;

import android.os.Handler;

import com.brinedor.starcamera.camera.ActivityCameraNew;
import com.brinedor.starcamera.commonview.EnumState;

// The self-timer: over the seconds its state names (TIME_2: 2 s) it sends the handler 100 ticks (message 1),
// then message 0 and takes the photo; it can be paused and resumed.
public class CountdownController {
    public interface Listener {
        void onFinish();
    }

    private static final int TICKS = 100;
    private final ActivityCameraNew activity;
    private final Handler handler;
    private final Listener listener;
    private final long tickMillis;
    private final Handler timer = new Handler();
    private int ticks = 0;
    private boolean paused = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count is raised before the compare, so runs 1 to 99 send message 1 and repost.
            // Run 100 sends message 0, calls the listener and asks the activity to take the photo,
            // with no further post.
            if (++ticks < TICKS) {
                handler.sendEmptyMessage(1);
                timer.postDelayed(this, tickMillis);
            } else {
                handler.sendEmptyMessage(0);
                listener.onFinish();
                activity.takePhotoIfReady();
            }
        }
    };

    public CountdownController(ActivityCameraNew activity, EnumState.TimeState state, Handler handler, Listener listener) {
        this.activity = activity;
        this.handler = handler;
        this.listener = listener;
        // The text after the fifth character of the state name is read as seconds. For example,
        // TIME_2 gives "2", so 2 * 1000 / 100 = 20 ms per tick.
        tickMillis = Integer.parseInt(state.name().substring(5)) * 1000L / TICKS;
    }

    public void start() {
        timer.postDelayed(tick, tickMillis);
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        timer.removeCallbacks(tick);
    }

    public void resume() {
        paused = false;
        timer.postDelayed(tick, tickMillis);
    }
}
