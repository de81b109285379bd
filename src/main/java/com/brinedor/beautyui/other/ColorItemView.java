/*
 * Custom item view whose icon tint and label colour are driven by its selection state. Both
 * constructors start the label in the unselected_bg colour, and setSelected then switches the icon
 * and label together between that colour and white.
 */
package com.brinedor.beautyui.other;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.brinedor.palette.nara.R;

/**
 *
 * 颜色item view
 */
public class ColorItemView extends ItemView {

	private  int	textColor;
    public ColorItemView(Context context) {
        super(context);
        // The label starts in the same colour that setSelected(true) applies, until setSelected is
        // first called.
        item_text.setTextColor(getResources().getColor(R.color.unselected_bg));
    }

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        item_text.setTextColor(getResources().getColor(R.color.unselected_bg));
    }

    @Override
    public void setSelected(boolean isSelected) {
        // The superclass runs first so its own selection handling happens before the colours are
        // applied here.
        super.setSelected(isSelected);
        if (isSelected) {
            // SRC_IN keeps the icon's alpha shape and replaces its colour, so the whole icon is
            // tinted solidly with the chosen colour.
            icon.setColorFilter(getResources().getColor(R.color.unselected_bg), PorterDuff.Mode.SRC_IN);
            item_text.setTextColor(getResources().getColor(R.color.unselected_bg));
        } else {
            icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            item_text.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
