/*
 * setAdapter builds one child view for every adapter position up front, with no recycling, and
 * takes the starting selection from the items' selected flags. Taps, nextOneSelected and
 * setItemSelectedById all go through onItemClicked. It moves the selected flag on the FilterItem
 * objects, rebinds the two affected views and reports to the listener. selectedIndex is -1 while
 * nothing is selected.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.FilterItem;

// A horizontal strip of the adapter's filter items; one of them is selected at a time.
public class FilterListView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(int index, FilterItem item, boolean isReClicked);
    }

    private final LinearLayout itemLayout;
    private BaseAdapter adapter;
    private OnItemClickListener listener;
    private int selectedIndex = -1;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        addView(itemLayout);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        itemLayout.removeAllViews();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View item = adapter.getView(i, null, itemLayout);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(index);
                }
            });
            itemLayout.addView(item);
            // If several items arrive flagged, the last one becomes selectedIndex and the others
            // keep their flag.
            if (getItem(i).selected) {
                selectedIndex = i;
            }
        }
    }

    public void setCommonListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Selects the next (or previous) item as if it were tapped; nothing happens at either end.
    public void nextOneSelected(boolean next) {
        // From no selection (-1), next selects item 0 and previous does nothing.
        int index = selectedIndex + (next ? 1 : -1);
        if (adapter != null && index >= 0 && index < adapter.getCount()) {
            onItemClicked(index);
            scrolltoCurrentItem();
        }
    }

    /**
     * Only the first item with a matching id is used; an unknown id changes nothing.
     */
    public void setItemSelectedById(int id) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (getItem(i).id == id) {
                onItemClicked(i);
                scrolltoCurrentItem();
                return;
            }
        }
    }

    public void scrolltoCurrentItem() {
        if (selectedIndex < 0) {
            return;
        }
        View item = itemLayout.getChildAt(selectedIndex);
        // Centres the item in the strip: an 80 px item at left 600 in a 400 px wide strip scrolls
        // to 600 - 160 = 440.
        smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
    }

    private void onItemClicked(int index) {
        // Tapping the selected item again changes nothing, but it is still reported, with
        // isReClicked true.
        boolean reClicked = index == selectedIndex;
        if (!reClicked) {
            int old = selectedIndex;
            selectedIndex = index;
            if (old >= 0) {
                getItem(old).selected = false;
                // The existing child is passed as convertView so the adapter can redraw it in
                // place. The returned view is never added, so an adapter that builds a new view
                // leaves the strip unchanged.
                adapter.getView(old, itemLayout.getChildAt(old), itemLayout);
            }
            getItem(index).selected = true;
            adapter.getView(index, itemLayout.getChildAt(index), itemLayout);
        }
        if (listener != null) {
            listener.onItemClick(index, getItem(index), reClicked);
        }
    }

    private FilterItem getItem(int index) {
        // Every adapter item must be a FilterItem; anything else makes this cast throw
        // ClassCastException.
        return (FilterItem) adapter.getItem(index);
    }
}
