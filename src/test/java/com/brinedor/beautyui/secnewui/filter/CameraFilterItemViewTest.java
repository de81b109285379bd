/*
 * A Robolectric check of two list item views. It covers CameraFilterItemView's name, icon and
 * selection markers, and how ColorItemView's icon tint and text color follow its selection.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.beautyui.other.ColorItemView;
import com.brinedor.palette.nara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CameraFilterItemViewTest {

    @Test
    public void itemViewsShowNameIconAndSelectedState() {
        Context context = RuntimeEnvironment.getApplication();
        CameraFilterItemView item = new CameraFilterItemView(context, null);
        item.setFilterName("AdItem");
        // The name AdItem reads back as an empty string, while other names come back unchanged.
        assertEquals("", item.getFilterName());
        item.setFilterName("Natural");
        assertEquals("Natural", item.getFilterName());
        item.setFilterIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(item.findViewById(R.id.item_icon).getBackground());
        // The first flag drives item_state and the second item_progress, as the three calls show.
        item.setIsSelected(true, true);
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_state).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_progress).getVisibility());
        item.setIsSelected(true, false);
        assertEquals(View.INVISIBLE, item.findViewById(R.id.item_progress).getVisibility());
        item.setIsSelected(false, true);
        assertEquals(View.INVISIBLE, item.findViewById(R.id.item_state).getVisibility());

        ColorItemView color = new ColorItemView(context);
        // The icon and text are taken by position, as the first and second child.
        ImageView icon = (ImageView) color.getChildAt(0);
        TextView text = (TextView) color.getChildAt(1);
        assertNull(icon.getColorFilter());
        // Selecting tints the icon and sets the text to the unselected_bg color; deselecting turns
        // the text white.
        color.setSelected(true);
        assertEquals(context.getColor(R.color.unselected_bg), text.getCurrentTextColor());
        assertNotNull(icon.getColorFilter());
        color.setSelected(false);
        assertEquals(context.getColor(R.color.white), text.getCurrentTextColor());
    }
}
