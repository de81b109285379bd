/*
 * configByInfo stores the layout info and a copy of its photo list; updateBitmaps later swaps only
 * the photos, and both invalidate. For each slot, onDraw builds a polygon from view-pixel points
 * and may shrink it. It then picks the photo's visible part, scales it to cover the slot through a
 * BitmapShader matrix and paints the polygon. Nothing is drawn before configByInfo runs.
 */
package wantu.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreviewLayoutInfo;

/** Draws one photo into each slot of a template layout, clipped to the slot's outline. */
public class TRoundImageViewLayout extends FrameLayout {
    private PreviewLayoutInfo info;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the slots would never be painted.
        setWillNotDraw(false);
    }

    public void configByInfo(PreviewLayoutInfo info) {
        this.info = info;
        updateBitmaps(info.bitmaps);
    }

    public void updateBitmaps(List<Bitmap> bitmaps) {
        // The list is copied, so later edits to the caller's list take effect only through another
        // call.
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (info == null) {
            return;
        }
        canvas.drawColor(info.backgroundColor);
        // Slots past the shorter list are skipped: three slots with two photos draw two.
        for (int i = 0; i < info.slotPaths.size() && i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            Path path = new Path();
            List<Point> points = info.slotPaths.get(i);
            for (int j = 0; j < points.size(); j++) {
                if (j == 0) {
                    path.moveTo(points.get(j).x, points.get(j).y);
                } else {
                    path.lineTo(points.get(j).x, points.get(j).y);
                }
            }
            path.close();
            RectF dst = new RectF();
            path.computeBounds(dst, true);
            // Example: bounds of 200x100 with spacing 10 scale by 0.95 and 0.9 around the center,
            // giving 190x90 with 5 px off each side. A side no longer than spacing cancels the
            // inset.
            if (info.spacing > 0 && dst.width() > info.spacing && dst.height() > info.spacing) {
                Matrix inset = new Matrix();
                inset.setScale((dst.width() - info.spacing) / dst.width(), (dst.height() - info.spacing) / dst.height(),
                        dst.centerX(), dst.centerY());
                path.transform(inset);
                path.computeBounds(dst, true);
            }

            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            List<PointF> part = info.matrixPoints.get(i);
            if (part != null && part.size() == 2) {
                // Fractions (0.25,0) to (0.75,1) on a 400x300 photo give a source of 100,0 to
                // 300,300.
                src.set(part.get(0).x * bitmap.getWidth(), part.get(0).y * bitmap.getHeight(),
                        part.get(1).x * bitmap.getWidth(), part.get(1).y * bitmap.getHeight());
            }
            float scaleX = dst.width() / src.width();
            float scaleY = dst.height() / src.height();
            // The larger scale covers the slot and the path crops the rest: a 200x300 source into
            // 190x90 gives 0.95 and 0.3, so 0.95 and a 190x285 photo.
            float scale = Math.max(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-src.centerX(), -src.centerY());
            // The source center is moved to the origin first, so a negative x scale mirrors about
            // the slot's center.
            matrix.postScale(info.mirrored ? -scale : scale, scale);
            matrix.postTranslate(dst.centerX(), dst.centerY());

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint();
            paint.setAntiAlias(info.antiAlias);
            paint.setFilterBitmap(info.antiAlias);
            paint.setShader(shader);
            if (info.cornerRadius > 0) {
                paint.setPathEffect(new CornerPathEffect(info.cornerRadius));
            }
            canvas.drawPath(path, paint);
        }
    }
}
