/*
 * Ties its own opacity to the pressed state, so the whole frame, children included, fades while
 * touched.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// A frame layout that dims itself while pressed.
public class SAutoBgFrameLayout extends FrameLayout {

    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAutoBgFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha also applies to the children. Releasing sets it back to 1, which overwrites any
        // alpha set elsewhere.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
