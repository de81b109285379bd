/*
 * A vertical, centred linear layout that builds its own two children in code: an image view
 * stacked above a centred text view. Both children are protected fields, so subclasses can fill
 * them in.
 */
package com.brinedor.beautyui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of a tool strip: an icon over its name.
 */
public class ItemView extends LinearLayout {

    protected ImageView icon;
    protected TextView item_text;

    public ItemView(Context context) {
        super(context);
        init();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here; the icon is added before the text, and that order is what puts
     * it on top.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(getContext());
        addView(icon);
        item_text = new TextView(getContext());
        item_text.setGravity(Gravity.CENTER);
        addView(item_text);
    }
}
