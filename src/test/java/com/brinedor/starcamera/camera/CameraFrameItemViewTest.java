/*
 * Checks two things about a frame cell. First, how the cell fits and centres its inner container
 * for a template's aspect ratio. Second, how the cell's outline colour follows its selected state.
 * containerBox applies a template and reads back the container's layout params as width, height,
 * left and top. draw lays the view out at exactly 60x80 and renders it to a bitmap, so pixels can
 * be read at known positions.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.brinedor.palette.nara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.TemplateGroup;
import unnamed.TemplateManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFrameItemViewTest {

    private static int[] containerBox(CameraFrameItemView item, TemplateGroup template) {
        item.setTemplate(template);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) item.findViewById(R.id.container).getLayoutParams();
        return new int[]{p.width, p.height, p.leftMargin, p.topMargin};
    }

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 80);
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void fitsTemplateIntoCellAndStrokesWhiteWhenSelected() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraFrameItemView item = new CameraFrameItemView(host, null);
        // A 60x80 cell less 5 dp per side at density 1: the box is 50x70.
        TemplateGroup square = TemplateManager.getInstance().getTemplate(1);
        // Ratio 1 in a 50x70 box gives 50x50. The spare 20 px of height is split, so the top is 5
        // + 10 = 15. The next lines follow the same rule: ratio 0.75 gives 50x66 with top 5 + 2 =
        // 7, and ratio 0.5 gives 35x70 with left 5 + 7 = 12 after integer truncation.
        assertArrayEquals(new int[]{50, 50, 5, 15}, containerBox(item, square));
        assertSame(square, item.getTemplate());
        assertArrayEquals(new int[]{50, 66, 5, 7}, containerBox(item, TemplateManager.getInstance().getTemplate(0)));
        assertArrayEquals(new int[]{35, 70, 12, 5}, containerBox(item, TemplateManager.getInstance().getTemplateForRatio(0.5f)));

        item.setSelected(true);
        Bitmap bitmap = draw(item);
        // The last template set is the 35x70 box at left 12, so column 13 sits on its left edge
        // and column 24 lies inside it.
        assertEquals(0xffffffff, bitmap.getPixel(13, 40));
        // The unsigned shift by 24 isolates the alpha byte, so the inside is drawn half
        // transparent rather than opaque.
        assertEquals(0x80, bitmap.getPixel(24, 40) >>> 24);
        item.setSelected(false);
        assertEquals(host.getResources().getColor(R.color.template_line_color), draw(item).getPixel(13, 40));
    }
}
