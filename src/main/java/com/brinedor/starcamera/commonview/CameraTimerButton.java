/*
 * Frame-layout button that cycles through every TimeState on each TimerClicked call, wrapping at
 * the end, and returns the new state.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brinedor.starcamera.commonview.EnumState.TimeState;

public class CameraTimerButton extends SAutoBgFrameLayout {
	
	
	private TimeState mState = TimeState.TIME_NONE;
	
	TimeState[] modes = TimeState.values();
	
	int timeBmpId = 0;
	int viewW = 0;
	int viewH = 0;
	
	Paint mPaint = new Paint();

	public CameraTimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraTimerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	

	
	private void init(){
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		
		setBackgroundResource(timeBmpId);
		
	}
	
	
	public TimeState TimerClicked(){
		// Wraps over all values: from TIME_5 (ordinal 3) the next ordinal is 4 % 4 = 0, back to
		// TIME_NONE; the first click from TIME_NONE gives TIME_1.
		int nextOrdinal = (mState.ordinal() + 1) % modes.length;
		mState = modes[nextOrdinal];
		setImage();
		
		return mState;
	}
	


	
	public void setImage(){
		
		setBackgroundResource(timeBmpId);
	}
	
	
}
