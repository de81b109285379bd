/*
 * A vertical, centred column built in code: a 32 dp square icon above a small, dark-grey,
 * single-line label. setData fills both and getText reads the label back.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtils;

// An item of the adjust tab: an icon over its label.
public class AdjustButtomItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setTextSize(10);
        labelView.setTextColor(Color.DKGRAY);
        labelView.setSingleLine();
        // The icon gets a fixed square box converted from dp, so icons of any pixel size take the
        // same space in every item.
        int size = DensityUtils.dpToPx(context, 32);
        addView(iconView, new LayoutParams(size, size));
        addView(labelView);
    }

    /**
     * Both arguments are resource ids; setText(int) looks the label up in the string resources.
     */
    public void setData(int iconRes, int labelRes) {
        iconView.setImageResource(iconRes);
        labelView.setText(labelRes);
    }

    public CharSequence getText() {
        return labelView.getText();
    }
}
