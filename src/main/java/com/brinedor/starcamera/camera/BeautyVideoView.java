/*
 * VideoView that reports each touch event to a single registered listener before the normal
 * VideoView touch handling runs.
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class BeautyVideoView extends VideoView {

    public interface TouchListener {

        public void onTouch();

    }
    TouchListener mTouchListener;

    public void setVideoViewTouchListener(TouchListener listener){

        mTouchListener = listener;

    }

    public BeautyVideoView(Context context) {
        super(context);
    }

    public BeautyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, whether down, move or up, calls onTouch, so setVideoViewTouchListener must
        // be called before the view can receive touches.
        mTouchListener.onTouch();
        return super.onTouchEvent(event);
    }
}
