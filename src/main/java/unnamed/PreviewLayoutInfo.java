/*
 * Holds per-slot drawing data for TRoundImageViewLayout. slotPaths, matrixPoints and bitmaps are
 * matched by index, and only spacing can change after construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.List;

/** What a TRoundImageViewLayout draws: slot outlines in view pixels, the photo part per slot, the photos. */
public class PreviewLayoutInfo {
    public final List<List<Point>> slotPaths;
    /**
     * Each entry is null or a top-left, bottom-right pair of fractions; any size other than two
     * shows the whole photo.
     */
    public final List<List<PointF>> matrixPoints;
    public final List<Bitmap> bitmaps;
    public final int backgroundColor;
    public final boolean mirrored;
    public final boolean antiAlias;
    public final float cornerRadius;
    /**
     * Pixels removed from each slot's width and height, half per side; 0 leaves slots unshrunk.
     */
    public int spacing;

    public PreviewLayoutInfo(List<List<Point>> slotPaths, List<List<PointF>> matrixPoints, List<Bitmap> bitmaps,
                             int backgroundColor, boolean mirrored, boolean antiAlias, float cornerRadius) {
        this.slotPaths = slotPaths;
        this.matrixPoints = matrixPoints;
        this.bitmaps = bitmaps;
        this.backgroundColor = backgroundColor;
        this.mirrored = mirrored;
        this.antiAlias = antiAlias;
        this.cornerRadius = cornerRadius;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
