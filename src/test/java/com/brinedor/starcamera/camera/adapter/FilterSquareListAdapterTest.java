/*
 * Checks the filter group list adapter. Each row shows its group's name in the language of the
 * default locale: English, simplified Chinese or traditional Chinese. The icon comes from the
 * group's asset path, and a group with no path shows none. A passed-in row is reused, and a null
 * group list yields no rows. The default locale is changed during the test, so it is captured per
 * instance and restored afterwards.
 */
package com.brinedor.starcamera.camera.adapter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.camera.model.FilterGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSquareListAdapterTest {

    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static FilterGroup group(String name, String cn, String tw, String bigIcon) {
        FilterGroup group = new FilterGroup();
        group.groupName = name;
        group.groupName_cn = cn;
        group.groupName_tw = tw;
        group.bigIcon = bigIcon;
        return group;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void rowsShowGroupNamesForTheLocaleAndTheAssetIcon() throws Exception {
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterGroup favorite = new FilterGroup();
        // The generated favourite group supplies its own names, "Favorite" and "收藏" among them.
        favorite.generateSelfFavoriteGroup();
        ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();
        groups.add(group("Film", "胶片", "膠片", "filtericon/01.png"));
        groups.add(group("Plain", "简单", "簡單", null));
        groups.add(favorite);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        FilterSquareListAdapter adapter = new FilterSquareListAdapter(activity, groups);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        assertEquals("Film", name(list.getChildAt(0)));
        assertEquals("Plain", name(list.getChildAt(1)));
        assertEquals("Favorite", name(list.getChildAt(2)));
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_content);
        // The icon is loaded off the main thread, so the loop polls up to 200 times, 25 ms apart,
        // idling the main looper to deliver it.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
        // A null bigIcon leaves the row's image empty.
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.iv_content)).getDrawable());

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        View row = list.getChildAt(1);
        // Given an existing row, getView fills and returns that same view. Its name follows the
        // locale in force at that moment, with no reset of the adapter.
        assertSame(row, adapter.getView(2, row, list));
        assertEquals("收藏", name(row));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        // Under traditional Chinese, groupName_tw is chosen.
        assertEquals("膠片", name(adapter.getView(0, null, list)));

        // A null group list gives zero rows and does not throw.
        list.setAdapter(new FilterSquareListAdapter(activity, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
