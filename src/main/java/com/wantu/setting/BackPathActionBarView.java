/*
 * Builds both buttons in code inside a frame layout: back pinned left, save pinned right, each
 * full height. Both click handlers forward to the one BackTopLayerListener and do nothing until
 * setBackTopLayerListener has been called. saveButtomIsShow hides or shows the save button, which
 * starts out visible.
 */
package com.wantu.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.palette.nara.R;

/**
 * Top bar of the settings screens: a back button on the left and a save button on the right.
 */
public class BackPathActionBarView extends FrameLayout {

    public interface BackTopLayerListener {
        void onBackClicked();

        void onSaveClicked();
    }

    /**
     * Read at click time, so a listener set or replaced later takes effect from the next tap.
     */
    private BackTopLayerListener listener;
    private final TextView saveButton;

    public BackPathActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView backButton = new TextView(context);
        backButton.setBackgroundResource(R.drawable.btn_back_white);
        backButton.setText(R.string.btn_back);
        backButton.setTextColor(0xFF222222);
        backButton.setGravity(Gravity.CENTER);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        saveButton = new TextView(context);
        saveButton.setText(R.string.btn_save);
        saveButton.setGravity(Gravity.CENTER);
        addView(saveButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClicked();
                }
            }
        });
    }

    public void saveButtomIsShow(boolean isShow) {
        // The hidden button keeps its text and click handler, so showing it again restores it as
        // it was.
        saveButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setBackTopLayerListener(BackTopLayerListener listener) {
        this.listener = listener;
    }
}
