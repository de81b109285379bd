package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for the camera engine's beauty preview: the camera preview that also takes a filter and its strength.
public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {
    private String filterType;
    private float filterLevel;
    private float softenLevel;

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The filter's lookup image; null for none.
    public void setFilterType(String type) {
        filterType = type;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public void setSoftenLevel(float level) {
        softenLevel = level;
    }
}
