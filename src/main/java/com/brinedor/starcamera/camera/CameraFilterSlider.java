/*
 * ImageView that stores a slider value and the sizes taken from its measure specs, while measuring
 * and drawing exactly as a plain ImageView does.
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CameraFilterSlider extends ImageView {

    private int viewH = 0;
    private int viewW = 0;

    private float curslider = 0;

    public CameraFilterSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraFilterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
    }

    /**
     * Only stores the value; it does not request a redraw.
     */
    public void setSlider(float slider) {
        curslider = slider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These are the raw sizes from the parent's specs, which can differ from the size super
        // just measured, for example under an AT_MOST spec.
        viewW = MeasureSpec.getSize(widthMeasureSpec);
        viewH = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
