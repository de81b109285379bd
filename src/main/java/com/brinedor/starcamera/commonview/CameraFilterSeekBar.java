/*
 * Draws a value bar from 0 to 1 and lets the user set it by touch. A touch maps its x position to
 * a clamped fraction of the width, stores it in curValue, notifies the listener and redraws.
 * setProgress sets the same value from code without notifying anyone. onDraw turns curValue into a
 * filled bar plus a thin full-height thumb, using the sizes recorded in onMeasure.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DensityUtils;

public class CameraFilterSeekBar extends ImageView {

    private Paint mPaint;
    private float curValue = 0.7f;
    private OnValueChangeListener mListener;

    private Rect barRect;
    private Rect thumbRect;

    private int spacing;

    private int viewW;
    private int viewH;

    public CameraFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraFilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);

        // Vertical inset of the bar, so the bar is 8dp shorter than the thumb at both top and
        // bottom.
        spacing = DensityUtils.dpToPx(getContext() , 8.0f);

        barRect = new Rect();
        thumbRect = new Rect();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewW = MeasureSpec.getSize(widthMeasureSpec);
        viewH = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 2dp thumb width is subtracted so the thumb stays inside the view at 1.0; e.g. viewW
        // 300px, 2dp = 6px and curValue 0.7 give thumbX (int) (0.7 * 294) = 205.
        int thumbX = (int) (curValue * (viewW - DensityUtils.dpToPx(getContext() , 2.0f)));
        barRect.set(0 , spacing , thumbX , viewH - spacing);
        thumbRect.set(thumbX , 0 , thumbX + DensityUtils.dpToPx(getContext() , 2.0f) , viewH);
        canvas.drawRect(barRect , mPaint);
        canvas.drawRect(thumbRect , mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int x = (int) event.getX();

        // This guards on viewH but divides by viewW; before measurement both are 0 and the
        // listener gets 0 without curValue changing. The bar follows the touch with or without a
        // listener.
        if (viewH != 0) {
            // Maps over the full width, e.g. x 150 on a 300px view gives 0.5; touches past either
            // edge are clamped to 0 or 1 below.
            float value = x / (float) viewW;
            if (value < 0) {
                value = 0;
            }

            if (value > 1) {
                value = 1;
            }

            curValue = value;
            if (mListener != null) {
                mListener.onValueChanged(value);
            }
        } else if (mListener != null) {
            mListener.onValueChanged(0);
        }
        invalidate();
        // Consuming every event, including the down event, keeps move events coming, so dragging
        // updates the value continuously.
        return true;
    }

    /**
     * Clamps to 0..1 and redraws, but does not call the listener.
     */
    public void setProgress(float progress) {
        if(progress > 1){
            curValue = 1.0f;
        }else if (progress < 0){
            curValue = 0.0f;
        }else{
            curValue = progress;
        }

        invalidate();
    }

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }
}
