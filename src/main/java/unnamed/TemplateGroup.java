/*
 * Holds a template's id, aspect ratio and slot list; the list starts empty for the caller to fill.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TemplateGroup {
    public int id;
    /** Width divided by height. */
    public float ratio;
    public List<TemplateSlot> slots = new ArrayList<TemplateSlot>();

    public TemplateGroup(int id, float ratio) {
        this.id = id;
        this.ratio = ratio;
    }
}
