/*
 * A lazily created singleton holding two built-in one-slot templates. getTemplate searches them by
 * id. getTemplateForRatio builds a new template on every call and does not store it.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplateManager {
    private static TemplateManager instance;

    // The camera's frames: id 0 is 3:4, id 1 is 1:1, each one photo over the whole frame.
    private final List<TemplateGroup> templates = new ArrayList<TemplateGroup>();

    /**
     * synchronized keeps two threads making a first call from each creating an instance.
     */
    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    private TemplateManager() {
        templates.add(createSingleSlot(0, 3f / 4f));
        templates.add(createSingleSlot(1, 1f));
    }

    /**
     * Ids other than 0 and 1 give null, including -1, because ratio templates are never added to
     * the list.
     */
    public TemplateGroup getTemplate(int id) {
        for (TemplateGroup template : templates) {
            if (template.id == id) {
                return template;
            }
        }
        return null;
    }

    public TemplateGroup getTemplateForRatio(float ratio) {
        return createSingleSlot(-1, ratio);
    }

    private static TemplateGroup createSingleSlot(int id, float ratio) {
        TemplateGroup template = new TemplateGroup(id, ratio);
        // Arrays.asList gives fixed-size lists, so adding to a slot's point lists throws.
        List<PointF> corners = Arrays.asList(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        template.slots.add(new TemplateSlot(corners, Arrays.asList(new PointF(0, 0), new PointF(1, 1))));
        return template;
    }
}
