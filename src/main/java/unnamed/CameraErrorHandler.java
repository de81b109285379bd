package unnamed;

import android.app.Activity;

import com.brinedor.palette.nara.R;

// A camera that fails: tell the user and close the camera screen.
public class CameraErrorHandler {

    /**
     * Finishes the given activity, so pass the camera screen itself.
     */
    public static void handle(Activity activity) {
        ToastUtils.showToast(activity, activity.getString(R.string.camera_open_failed));
        activity.finish();
    }
}
