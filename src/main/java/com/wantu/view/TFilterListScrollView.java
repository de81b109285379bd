/*
 * Builds the filter strip at runtime. addFilterItem appends a vertical cell (a 56 dp cropped
 * thumbnail over an 11 sp label) to one row and records the cell's position as its index. A tap
 * marks that cell selected, clearing the others first, and then reports the index and name to the
 * callback if one is set. placeFilterItem later swaps a cell's thumbnail by that index.
 * setItemSelected changes the marking without calling the callback. Cells are only ever appended,
 * so indexes follow insertion order.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtils;

// The editor's filter strip: a thumbnail and name per filter, the selected one marked.
public class TFilterListScrollView extends HorizontalScrollView {

    public interface FilterItemCallback {
        void onFilterSelected(int index, String name);
    }

    /**
     * The scroll view's single child: HorizontalScrollView takes one direct child, so every cell
     * is added to this row, which is horizontal by default.
     */
    private final LinearLayout container;
    private FilterItemCallback callback;

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container);
    }

    public void setCallback(FilterItemCallback callback) {
        this.callback = callback;
    }

    public void addFilterItem(Bitmap thumb, final String name) {
        int size = DensityUtils.dpToPx(getContext(), 56);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dpToPx(getContext(), 3);
        item.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(thumb);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextSize(11);
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        item.addView(label);
        // Read before the addView below, so the first cell gets 0, the second 1, and so on; the
        // click listener keeps this value.
        final int index = container.getChildCount();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marking is updated before the callback, so the callback already sees this
                // cell selected.
                setItemSelected(index, true);
                if (callback != null) {
                    callback.onFilterSelected(index, name);
                }
            }
        });
        container.addView(item);
    }

    public void placeFilterItem(Bitmap thumb, int index) {
        // An index out of range is ignored. The casts rely on the cell layout built in
        // addFilterItem, where the image is child 0.
        if (index >= 0 && index < container.getChildCount()) {
            ((ImageView) ((LinearLayout) container.getChildAt(index)).getChildAt(0)).setImageBitmap(thumb);
        }
    }

    public void setItemSelected(int index, boolean selected) {
        if (selected) {
            // Selecting clears every cell first, so at most one cell is marked; deselecting leaves
            // the other cells as they are.
            cancelSelected();
        }
        if (index >= 0 && index < container.getChildCount()) {
            View item = container.getChildAt(index);
            item.setSelected(selected);
            item.setBackgroundColor(selected ? Color.rgb(0xff, 0x8a, 0x65) : Color.TRANSPARENT);
        }
    }

    public void cancelSelected() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(false);
            container.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
