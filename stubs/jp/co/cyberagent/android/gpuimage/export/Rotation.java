package jp.co.cyberagent.android.gpuimage.export;

// Stand-in for the camera engine's texture rotation constants.
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
