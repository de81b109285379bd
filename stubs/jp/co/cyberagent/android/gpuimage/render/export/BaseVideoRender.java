package jp.co.cyberagent.android.gpuimage.render.export;

// Stand-in for the camera engine's base video renderer; only its face effect modes are used.
public class BaseVideoRender {

    public enum Face_Effect_Mode {
        Mode_Swap
    }
}
