/*
 * Draws each slot of the set template as a closed polygon, filled with bgPaint and then outlined
 * with strokePaint, whose stroke is 2 dp wide. Slot points are read as fractions of the view's
 * width and height, mapped inside an inset of half the stroke. Each setter stores its value and
 * invalidates, so the icon redraws with it.
 */
package com.brinedor.starcamera.pintu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import unnamed.TemplateGroup;
import unnamed.TemplateSlot;

/** Draws a template's slots as filled, outlined shapes scaled to the view. */
public class PTTemplateIcon extends View {
    private TemplateGroup template;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PTTemplateIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public TemplateGroup getTemplate() {
        return template;
    }

    public void setTemplate(TemplateGroup template) {
        this.template = template;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (template == null) {
            return;
        }
        // Half the stroke lies outside the path, so the inset keeps outlines at 0 or 1 inside the
        // view. Example: density 2 gives a 4 px stroke and a 2 px inset, so on a 100 px view the
        // point (0.5, 0) draws at (50, 2).
        float inset = strokePaint.getStrokeWidth() / 2;
        float w = getWidth() - inset * 2;
        float h = getHeight() - inset * 2;
        for (TemplateSlot slot : template.slots) {
            Path path = new Path();
            List<PointF> points = slot.points;
            for (int i = 0; i < points.size(); i++) {
                float x = inset + points.get(i).x * w;
                float y = inset + points.get(i).y * h;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            // Filling before stroking puts the outline on top of the fill.
            canvas.drawPath(path, bgPaint);
            canvas.drawPath(path, strokePaint);
        }
    }
}
