package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;

// One entry of a filter strip, made from a FilterInfo.
public class FilterItem {
    public int id;
    public String name;
    public String icon;
    /**
     * Both flags start false. FilterListProvider marks only the first item selected.
     */
    public boolean selected = false;
    public boolean recommend = false;

    public FilterItem(FilterInfo info) {
        id = info.id;
        name = info.name;
        icon = info.icon;
    }
}
