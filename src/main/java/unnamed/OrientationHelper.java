package unnamed;

import android.hardware.Camera;

// The clockwise turn that makes a camera's JPEG upright in the device's natural orientation.
public class OrientationHelper {

    /**
     * 0 when no camera with this facing exists.
     */
    public static int getRotation(boolean frontFacing) {
        Camera.CameraInfo info = getCameraInfo(frontFacing);
        return info == null ? 0 : info.orientation;
    }

    // The info of the first camera with this facing; null when there is none.
    static Camera.CameraInfo getCameraInfo(boolean frontFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The same info object is refilled each pass; the first match is returned.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontFacing) {
                return info;
            }
        }
        return null;
    }
}
