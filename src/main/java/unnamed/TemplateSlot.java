package unnamed;

import android.graphics.PointF;

import java.util.List;

public class TemplateSlot {
    /** Corner points of the slot as fractions of the template's width and height. */
    public List<PointF> points;
    /** Top-left and bottom-right of the part of the photo shown in the slot, as fractions of the photo. */
    public List<PointF> matrixPoints;

    /**
     * Lists are kept as passed, not copied, so later edits by the caller show here.
     */
    public TemplateSlot(List<PointF> points, List<PointF> matrixPoints) {
        this.points = points;
        this.matrixPoints = matrixPoints;
    }
}
