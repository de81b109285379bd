/*
 * Builds a 64 dp wide cell in code. A grey, centre-cropped icon fills it, the name sits on a
 * half-transparent black strip along its bottom, and a small red dot, hidden by default, sits in
 * the top-right corner. The 3 dp padding lets the cell's own background show around the icon as a
 * frame, and that is how selection is drawn. The icon is decoded from the app's assets on the
 * calling thread.
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import unnamed.DensityUtils;
import unnamed.FilterItem;

// One cell of the camera's filter strip: the filter icon with its name below, framed when selected.
public class CameraStarFilterItemView extends FrameLayout {
    private final ImageView iconView;
    private final TextView nameView;
    private final View recommendView;

    public CameraStarFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DensityUtils.dpToPx(context, 3f);
        // A parent that adds this view with layout params of its own replaces this size.
        setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 64f), ViewGroup.LayoutParams.MATCH_PARENT));
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setBackgroundColor(Color.GRAY);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setBackgroundColor(0x80000000);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        recommendView = new View(context);
        recommendView.setBackgroundColor(Color.RED);
        recommendView.setVisibility(View.INVISIBLE);
        // The dot is square, twice the padding (6 dp) on each side, and overlaps the icon's corner
        // inside the padding.
        addView(recommendView, new LayoutParams(pad * 2, pad * 2, Gravity.TOP | Gravity.RIGHT));
    }

    // The strip draws no folder or battle look.
    public void setIsFolder(boolean isFolder) {
    }

    public void setIsBattle(boolean isBattle) {
    }

    public void setFilterName(String name) {
        nameView.setText(name);
    }

    public void setIsSelected(boolean selected) {
        // Only the padding strip around the icon is uncovered, so white here shows as a 3 dp
        // frame.
        setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
    }

    public void setRecommend(boolean recommend) {
        recommendView.setVisibility(recommend ? View.VISIBLE : View.INVISIBLE);
    }

    // The icon is an asset path such as "filtericon/OR.png"; a missing asset leaves the cell grey.
    public void setFilterIcon(FilterItem item) {
        // try-with-resources closes the asset stream whether decoding succeeds or not. Catching
        // every exception also covers a null icon path, and a null result from decodeStream
        // likewise leaves no image.
        try (InputStream in = getContext().getAssets().open(item.icon)) {
            iconView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            iconView.setImageDrawable(null);
        }
    }
}
