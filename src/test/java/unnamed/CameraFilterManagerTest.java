/*
 * Checks how CameraFilterManager keeps its filter list as Gson JSON under the key
 * cameraFilterCommon of the "CameraFilter" preference store. With nothing stored, a new manager
 * builds 14 defaults and writes them. Later managers read the saved list back, drop items that
 * fail its checks, and return to the defaults, written again, when the JSON is unusable. A
 * separate test covers the packaged filters of FilterInfoManager: their ids, icons, lookup images
 * and temporary list.
 */
package unnamed;

import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraFilterManagerTest {

    /**
     * Opens the same store the manager writes, so the tests can read and replace the raw JSON
     * directly.
     */
    private final PreferenceStore prefs = new PreferenceStore(InstaCameraApplication.appContext, "CameraFilter");

    private String stored() {
        return (String) prefs.get("cameraFilterCommon", new ObjectSerializer());
    }

    @Test
    public void defaultsAreStoredAndReadBack() {
        assertNull(stored());
        CameraFilterManager first = new CameraFilterManager();
        // Building the manager with nothing stored both picks the defaults and saves them, as the
        // JSON comparison on the next lines shows.
        assertTrue(first.useDefaults);
        assertEquals(14, first.filterItems.size());
        assertEquals(new Gson().toJson(first.filterItems), stored());
        first.filterItems.get(1).filterLevel = 0.3f;
        first.saveFilters();

        CameraFilterManager second = new CameraFilterManager();
        // A saved list is loaded instead of the defaults, keeping the edited level 0.3 of item 1.
        assertFalse(second.useDefaults);
        assertEquals(14, second.filterItems.size());
        for (int i = 0; i < 14; i++) {
            assertEquals(first.filterItems.get(i).filterName, second.filterItems.get(i).filterName);
            assertEquals(first.filterItems.get(i).filterLevel, second.filterItems.get(i).filterLevel, 0);
            assertEquals(first.filterItems.get(i).filterType, second.filterItems.get(i).filterType);
        }
        assertEquals(0.3f, second.filterItems.get(1).filterLevel, 0);
        // Lookup ignores case ("NATURAL" finds "Natural") and gives null for an unknown name.
        assertEquals("Natural", second.findFilterByName("NATURAL").filterName);
        assertNull(second.findFilterByName("none"));
    }

    @Test
    public void badItemsAreDroppedAndBadJsonGivesDefaults() {
        CameraFilterManager manager = new CameraFilterManager();
        String defaults = stored();
        ArrayList<CameraFilterItem> items = manager.filterItems;
        // Three items are spoiled in different ways: an empty name, an empty icon path, and an
        // icon path that doesn't resolve. Loading keeps the other 11 in order, so item 4 moves to
        // index 1.
        items.get(1).filterName = "";
        items.get(2).iconPath = "";
        items.get(3).iconPath = "filtericon/missing.jpg";
        manager.saveFilters();
        ArrayList<CameraFilterItem> read = new CameraFilterManager().filterItems;
        assertEquals(11, read.size());
        assertEquals(items.get(0).filterName, read.get(0).filterName);
        assertEquals(items.get(4).filterName, read.get(1).filterName);

        String validFirst = new Gson().toJson(items.subList(0, 1));
        // The bad inputs are not JSON, an empty array, an item missing its other fields, and a
        // valid item followed by a number. Each one gives the 14 defaults and overwrites the
        // stored text with the defaults JSON.
        String[] bad = {"garbage", "[]", "[{\"filterName\":\"x\"}]", validFirst.replace("}]", "},5]")};
        for (String json : bad) {
            prefs.put("cameraFilterCommon", json, new ObjectSerializer());
            assertEquals(14, new CameraFilterManager().filterItems.size());
            assertEquals(defaults, stored());
        }
    }

    @Test
    public void packageFiltersHaveIconsAndLookupImages() {
        FilterInfoManager manager = new FilterInfoManager();
        ArrayList<FilterInfo> infos = manager.getFilterInfos();
        assertEquals(11, infos.size());
        for (int i = 0; i < infos.size(); i++) {
            FilterInfo info = infos.get(i);
            // Ids run from 10100 in list order, so id 10105 is index 5, named "05".
            assertEquals(10100 + i, info.id);
            assertNotNull(FileResolver.resolve(info.icon));
            // Only the first packaged filter has an empty lookup image path; every other path
            // resolves to a file.
            assertTrue(i == 0 ? info.lutPath.isEmpty() : FileResolver.resolve(info.lutPath) != null);
        }
        assertEquals("05", manager.getFilterInfoById(10105).name);
        assertNull(manager.getFilterInfoById(10000));
        manager.setTempInfo(new ArrayList<FilterInfo>(infos.subList(0, 2)));
        // A null list does not replace the earlier one: the two items set before are still
        // returned.
        manager.setTempInfo(null);
        assertEquals(2, manager.getOnlineTempInfo().size());
    }
}
