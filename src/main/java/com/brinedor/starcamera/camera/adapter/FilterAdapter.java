/*
 * Backs a list of filter items, drawing each as a CameraStarFilterItemView with its name,
 * selection, recommend flag and icon, and tagging each view with its item. The adapter keeps its
 * own copy of the items, and setArrayList replaces them only when given a non-empty list. The
 * isFolder flag is applied to every row, and getPositionByItem maps an item back to its index by
 * id.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.starcamera.camera.CameraStarFilterItemView;

import java.util.ArrayList;

import unnamed.FilterItem;

public class FilterAdapter extends BaseAdapter {

    private ArrayList<FilterItem> arrayList = new ArrayList<FilterItem>();
    private Context context;
    /**
     * Defaults to true and is pushed to every view on each getView call.
     */
    private boolean isFolder = true;
    public int firstSelectedPos = 0;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public FilterAdapter(Context context,ArrayList<FilterItem> filterItems) {
        this.context = context;
        if(filterItems != null){
            // Copies the references, so later changes to the caller's list do not change this
            // adapter's contents.
            arrayList.addAll(filterItems);
        }
    }

    public void setFolder(boolean isFolder){
        this.isFolder = isFolder;
    }

    public boolean getFolder(){
        return isFolder;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public FilterItem getItem(int i) {
        return arrayList == null ? null : arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final FilterItem filterItem = arrayList.get(i);
        // A recycled view is cast directly, so any convertView passed in must be a
        // CameraStarFilterItemView.
        CameraStarFilterItemView cameraStarFilterItemView = (CameraStarFilterItemView)view;
        if(cameraStarFilterItemView == null) {
            cameraStarFilterItemView = new CameraStarFilterItemView(context,null);
        }
        cameraStarFilterItemView.setIsFolder(isFolder);
        cameraStarFilterItemView.setIsBattle(false);
        cameraStarFilterItemView.setFilterName(filterItem.name);
        cameraStarFilterItemView.setIsSelected(filterItem.selected);
        cameraStarFilterItemView.setRecommend(filterItem.recommend);
        // The tag lets a click handler recover the FilterItem from the view alone.
        cameraStarFilterItemView.setTag(filterItem);
        cameraStarFilterItemView.setFilterIcon(filterItem);

        return cameraStarFilterItemView;
    }

    public void setArrayList(ArrayList<FilterItem> filterItems) {
        // A null or empty list is ignored and the old items stay; callers still need
        // notifyDataSetChanged to redraw.
        if(filterItems != null && filterItems.size() > 0){
            arrayList.clear();
            arrayList.addAll(filterItems);
        }
    }
    public int getPositionByItem(FilterItem item){
        int pos = -1;
        if(arrayList != null && arrayList.size() > 0){
            int size = arrayList.size();
            for(int i = 0;i < size;i++){
                // Compares ids with ==, and the first match wins; the result is −1 when nothing
                // matches or the list is empty.
                if(arrayList.get(i).id == item.id){
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

}
