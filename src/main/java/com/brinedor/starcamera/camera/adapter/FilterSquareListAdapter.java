/*
 * Adapts a list of FilterGroups, rendering each through a FilterLandView that is reused when the
 * list recycles views. It holds its own copy of the groups, and setFilterGroups ignores null or
 * empty input, so the current groups remain.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.starcamera.camera.model.FilterGroup;
import com.brinedor.starcamera.commonview.FilterLandView;

import java.util.ArrayList;

public class FilterSquareListAdapter extends BaseAdapter {

    private static final String TAG = "FilterSquareListAdapter";
    private Context context;
    private ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();

    public FilterSquareListAdapter(Context context, ArrayList<FilterGroup> filterGroups) {
        this.context = context;
        if(filterGroups != null){
            this.filterGroups.clear();
            this.filterGroups.addAll(filterGroups);
        }
    }

    public void setFilterGroups(ArrayList<FilterGroup> filterGroups) {
        // An empty or null list leaves the current groups in place.
        if(filterGroups != null && filterGroups.size() > 0){
            this.filterGroups.clear();
            this.filterGroups.addAll(filterGroups);
        }

    }

    @Override
    public int getCount() {
        return this.filterGroups == null ? 0 : this.filterGroups.size();
    }

    @Override
    public FilterGroup getItem(int position) {
        return this.filterGroups.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        FilterLandView filterLandView;
        if (view == null) {
            filterLandView = new FilterLandView(context);
        } else {
            filterLandView = (FilterLandView)view;
        }

        // handleFilterData rebinds the view on every call, so a reused view shows the new group's
        // data.
        FilterGroup filterGroup = this.filterGroups.get(i);
        filterLandView.handleFilterData(filterGroup);
        return filterLandView;
    }
}
