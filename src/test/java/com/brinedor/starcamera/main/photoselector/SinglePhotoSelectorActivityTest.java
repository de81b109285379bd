/*
 * Runs the single-photo picker against the stub media provider, which is filled from a temporary
 * folder. The test writes files into that folder and names it in the nara.pictures system property
 * before registering the provider, because the provider indexes the folder in onCreate. After each
 * step, settle waits for the scanner's background executor and then runs the main looper. The
 * checks cover the bucket list, the image grid, and the result the activity finishes with.
 * tearDown clears the property so a test that passes no folder starts with an empty store.
 */
package com.brinedor.starcamera.main.photoselector;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.brinedor.palette.nara.R;
import com.brinedor.photoselector.MediaStoreScannerService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoSelectorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("nara.pictures");
    }

    /** Writes a small picture (or any file) with the given modification time. */
    static File picture(File dir, String name, long time) throws Exception {
        // Each file gets an 8x8 PNG whatever its extension, so only the file name decides whether
        // the provider treats it as an image.
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider turns this time into date_added, date_modified (seconds) and datetaken
        // (milliseconds), which is what the newest-first check depends on.
        f.setLastModified(time);
        return f;
    }

    /** Waits until the scanner's threads are idle twice in a row, then runs the posted callbacks. */
    static void settle() throws Exception {
        // Reads the private static executor of MediaStoreScannerService by reflection, so renaming
        // that field breaks this helper.
        ThreadPoolExecutor executor = ReflectionHelpers.getStaticField(MediaStoreScannerService.class, "executor");
        // Polls every 10 ms and needs two idle polls in a row, so a brief gap between tasks is not
        // taken as finished. A busy poll resets the count to 0.
        for (int idle = 0; idle < 2; Thread.sleep(10)) {
            idle = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? idle + 1 : 0;
        }
        // Advances the main looper by 200 ms so that callbacks and any delayed posts made by the
        // finished work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private SinglePhotoSelectorActivity start(File pictures) {
        if (pictures != null) {
            // The property must be set before setupContentProvider, because the provider reads it
            // only when it is created.
            System.setProperty("nara.pictures", pictures.getPath());
        }
        // The provider is registered under the authority "media", matching the URIs its matcher
        // accepts.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.buildActivity(SinglePhotoSelectorActivity.class).setup().get();
    }

    @Test
    public void picksAPhotoOfABucketAndReturnsItsUri() throws Exception {
        File pictures = tmp.newFolder("Pictures");
        picture(pictures, "Camera/old.jpg", 1000000L);
        File newest = picture(pictures, "Camera/new.jpg", 3000000L);
        picture(pictures, "Camera/mid.png", 2000000L);
        // notes.txt has no image MIME type, so the provider skips it despite its newest time.
        picture(pictures, "Camera/notes.txt", 4000000L);
        picture(pictures, "Screens/s.png", 5000000L);
        // The provider does index these two files under a bucket of their own, so the count of 2
        // below depends on the selector leaving that folder out.
        picture(pictures, "Android/data/com.brinedor.photoplus/p1.jpg", 1000000L);
        picture(pictures, "Android/data/com.brinedor.photoplus/p2.jpg", 1000000L);
        SinglePhotoSelectorActivity activity = start(pictures);

        ListView buckets = (ListView) activity.findViewById(R.id.bucket_list);
        settle();
        assertEquals(2, buckets.getCount());
        // Each bucket row reads "name (count)": Camera holds old, mid and new.
        assertEquals("Camera (3)", ((TextView) buckets.getAdapter().getView(0, null, buckets)).getText().toString());
        assertEquals("Screens (1)", ((TextView) buckets.getAdapter().getView(1, null, buckets)).getText().toString());

        shadowOf(buckets).performItemClick(0);
        settle();
        GridView images = (GridView) activity.findViewById(R.id.image_grid);
        assertEquals(3, images.getCount());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tx_tip)).getText().toString());

        // Item 0 is new.jpg (time 3000000), so the grid lists the bucket's images newest first.
        shadowOf(images).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picked = shadowOf(activity).getResultIntent().getData();
        // The returned Uri is resolved through the same provider, proving that it names the row of
        // new.jpg.
        try (Cursor c = activity.getContentResolver().query(picked, new String[] { "_data" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(newest.getAbsolutePath(), c.getString(0));
        }
    }

    @Test
    public void emptyStoreShowsNoBucketsAndBackCancels() throws Exception {
        // With no property set, the provider's tables stay empty.
        SinglePhotoSelectorActivity activity = start(null);
        settle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.bucket_list)).getCount());
        // Pressing back finishes the activity with RESULT_CANCELED and no picked photo.
        activity.findViewById(R.id.layout_pre).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
