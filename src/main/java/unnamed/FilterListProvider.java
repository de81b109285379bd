package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import java.util.ArrayList;

// The filter strip's items and each filter's lookup image, from FilterInfoManager.
public class FilterListProvider {

    // The first item, the original, starts selected.
    public static ArrayList<FilterItem> getFilterItems() {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        // Items follow FilterInfoManager's order, so index 0 is whatever it lists first.
        for (FilterInfo info : FilterInfoManager.getInstance().getFilterInfos()) {
            items.add(new FilterItem(info));
        }
        if (items.size() > 0) {
            items.get(0).selected = true;
        }
        return items;
    }

    // The lookup image path of the filter with this id, "" for the original, null for an unknown id.
    public static String getFilterType(int filterId) {
        FilterInfo info = FilterInfoManager.getInstance().getFilterInfoById(filterId);
        // FilterEngineFactory treats an empty and a null lutPath alike, as the original.
        return info == null ? null : info.lutPath;
    }
}
