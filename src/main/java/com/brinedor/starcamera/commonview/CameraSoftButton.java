/*
 * Frame-layout button that steps through soft states each time TimerClicked is called and returns
 * the new state. Because modeCount is 2, only the first two states are reached: from the initial
 * SOFT_1 (ordinal 1), (1+1)%2 gives SOFT_NONE, then (0+1)%2 gives SOFT_1 again.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brinedor.starcamera.commonview.EnumState.CamSoftState;

public class  CameraSoftButton extends SAutoBgFrameLayout {


    private  CamSoftState mState = CamSoftState.SOFT_1;
	
	CamSoftState[] modes = CamSoftState.values();
	
	int timeBmpId = 0;
	int viewW = 0;
	int viewH = 0;
	
	Paint mPaint = new Paint();

    private int modeCount = 2;

	public CameraSoftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraSoftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	

	
	private void init(){
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		
		setBackgroundResource(timeBmpId);
		
	}
	
	
	/**
	 * Advances before returning, so the caller gets the state after the click.
	 */
	public CamSoftState TimerClicked(){
		int nextOrdinal = (mState.ordinal() + 1) % modeCount;
		mState = modes[nextOrdinal];
		setImage();
		
		return mState;
	}
	


	
	public void setImage(){
		
		setBackgroundResource(timeBmpId);
	}
	
	
}
