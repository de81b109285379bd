package unnamed;

import android.app.Activity;
import android.hardware.Camera;

// The preview's display orientation for the screen rotation; the front camera's preview is mirrored.
public class CameraOrientationHelper {

    public static int getDisplayOrientation(Activity activity, boolean frontFacing) {
        Camera.CameraInfo info = OrientationHelper.getCameraInfo(frontFacing);
        if (info == null) {
            return 0;
        }
        // getRotation is 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (frontFacing) {
            // Example: orientation 270 at rotation 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
