/*
 * Filter tile that inflates new_view_camera_filter_item into itself and keeps references to its
 * child views. Callers set the label, icon bitmap, tag path and background colour through the
 * setters. setIsSelected shows or hides the selection overlay and the progress indicator, which is
 * separate from the View selected flag that setFilterName clears.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.palette.nara.R;

public class CameraFilterItemView extends FrameLayout {

	private LayoutInflater mInflater;
	private FrameLayout mState;
	private ImageView mResIcon;
	private TextView mResText;
	private FrameLayout mFilterView;
	private ImageView mProgressView;

	public CameraFilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true puts the layout's views inside this FrameLayout, so
		// the findViewById calls below can find them.
		mInflater.inflate(R.layout.new_view_camera_filter_item, this, true);
		this.mState = (FrameLayout) findViewById(R.id.item_state);
		this.mResIcon = (ImageView) findViewById(R.id.item_icon);
		mResText = (TextView) findViewById(R.id.item_text);
		mFilterView= (FrameLayout) findViewById(R.id.ly_item_view);
		mProgressView= (ImageView) findViewById(R.id.item_progress);

	}
	/**
	 * Clears the View selected flag, not the overlay that setIsSelected controls. The name
	 * "aditem" in any case shows an empty label, so getFilterName returns "" for it.
	 */
	public void setFilterName(String filterName) {
		this.setSelected(false);
		if (filterName.equalsIgnoreCase("aditem")) {
			mResText.setText("");
       
		} else {
			mResText.setText(filterName);

		}
	}

	/**
	 * A null bitmap is ignored, so the previous icon stays in place.
	 */
	public void setFilterIcon(Bitmap bitmap) {
		if (null != bitmap)
			mResIcon.setBackgroundDrawable(new BitmapDrawable(getResources(),
					bitmap));
	}

	public void setBgColor(int color) {
		mState.setBackgroundColor(color);
	}

	public String getFilterName() {
		return mResText.getText().toString();
	}


	public void setFilterPath(String filterPath ) {
		// The path is kept only as the icon view's tag, for code that reads that tag later.
		mResIcon.setTag (filterPath);
	}


	/**
	 * The progress indicator is updated only while selected. On deselect only mState is hidden,
	 * and mProgressView keeps its last visibility.
	 */
	public void setIsSelected(boolean isSelect, boolean isRunning) {


		if (isSelect) {
			mState.setVisibility(View.VISIBLE);

			if (!isRunning)
				mProgressView.setVisibility(View.INVISIBLE);
			else
				mProgressView.setVisibility(View.VISIBLE);

		} else {
			mState.setVisibility(View.INVISIBLE);
		}
	}

}
