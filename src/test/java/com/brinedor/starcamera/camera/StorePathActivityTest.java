/*
 * Covers the save-folder setting. The settings screen shows the current folder and opens
 * FileSystemActivity as a folder chooser. Because Robolectric only records started intents, the
 * chooser is built from the recorded intent and driven by folder name, the up button and the
 * choose button. The settings screen is then paused and resumed, and the folder is checked after
 * the resume. A further test checks that the photo editor saves its JPEG into the chosen folder.
 */
package com.brinedor.starcamera.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.palette.nara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorePathActivityTest {

    private static String shownPath(StorePathActivity screen) {
        return ((TextView) screen.findViewById(R.id.absolute_path_name)).getText().toString();
    }

    private static FileSystemActivity openChooser(StorePathActivity screen) {
        screen.findViewById(R.id.store_path_btn).performClick();
        // The recorded intent is used to build the chooser by hand.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileSystemActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileSystemActivity.class, intent).setup().get();
    }

    private static void enter(FileSystemActivity chooser, String name) {
        ListView list = (ListView) chooser.findViewById(R.id.folder_list);
        for (int i = 0; i < list.getCount(); i++) {
            // The list items are plain folder-name strings, matched by equality.
            if (name.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails with the missing name rather than clicking the wrong row.
        fail("no folder " + name);
    }

    /** Chooses Albums/Trip (going up once on the way) and returns it. */
    private static File chooseTrip(ActivityController<StorePathActivity> controller) {
        File trip = new File(Environment.getExternalStorageDirectory(), "Albums/Trip");
        // Creates Albums/Trip/Day1 under external storage, so the chooser has three levels to
        // walk.
        assertTrue(new File(trip, "Day1").mkdirs());
        FileSystemActivity chooser = openChooser(controller.get());
        enter(chooser, "Albums");
        enter(chooser, "Trip");
        enter(chooser, "Day1");
        // Going up from Day1 must land back on Trip, as the path label shows.
        chooser.findViewById(R.id.folder_up).performClick();
        assertEquals(trip.getAbsolutePath(), ((TextView) chooser.findViewById(R.id.folder_path)).getText().toString());
        chooser.findViewById(R.id.folder_choose).performClick();
        assertTrue(chooser.isFinishing());
        // The settings screen shows the new folder after this pause and resume.
        controller.pause().resume();
        return trip;
    }

    @Test
    public void choosingAFolderShowsItOnReturnAndBackKeepsIt() {
        ActivityController<StorePathActivity> controller = Robolectric.buildActivity(StorePathActivity.class).setup();
        // The default folder is Nara inside the public Pictures directory.
        String defaultPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nara").getAbsolutePath();
        assertEquals(defaultPath, shownPath(controller.get()));

        File trip = chooseTrip(controller);
        assertEquals(trip.getAbsolutePath(), shownPath(controller.get()));

        FileSystemActivity chooser = openChooser(controller.get());
        chooser.findViewById(R.id.folder_up).performClick();
        // Going up and then leaving with back chooses nothing, so Trip stays the save folder.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        controller.pause().resume();
        assertEquals(trip.getAbsolutePath(), shownPath(controller.get()));

        // The back control is the first child of the action bar view.
        TextView back = (TextView) ((ViewGroup) controller.get().findViewById(R.id.actionBarView)).getChildAt(0);
        assertEquals(controller.get().getString(R.string.btn_back), back.getText().toString());
        back.performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorSavesIntoTheChosenFolder() throws Exception {
        File trip = chooseTrip(Robolectric.buildActivity(StorePathActivity.class).setup());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(ProEditAdjustActivity.imageUriExtraKey, Uri.fromFile(photo).toString());
        ProEditAdjustActivity editor = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        FrameLayout preview = (FrameLayout) editor.findViewById(R.id.gl_container);
        // The editor is ready once its preview container holds a child; saving before that is not
        // exercised.
        waitFor(() -> preview.getChildCount() > 0);
        editor.findViewById(R.id.btn_save).performClick();
        // Exactly one JPEG appears in Trip.
        waitFor(() -> trip.list((dir, name) -> name.endsWith(".jpg")).length == 1);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of 20 ms sleep plus a main looper idle, about 10 seconds in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
