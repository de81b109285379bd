/*
 * Puts image rows into a Robolectric media provider, runs MediaStoreScannerService and checks the
 * buckets and images it stores in the ImageRepository singleton. The scan reports back through the
 * listener, and each callback releases a semaphore that the test waits on with a timeout, so
 * buckets are checked before images. A subclass of the provider records every cursor it returns,
 * so the test can check that all of them end up closed.
 */
package com.brinedor.photoselector;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.BucketInfo;
import unnamed.ImageInfo;
import unnamed.ImageRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreScannerServiceTest {
    /**
     * Both semaphores start at zero, so tryAcquire waits until the matching callback has fired;
     * the succeed flag is ignored.
     */
    private final Semaphore buckets = new Semaphore(0);
    private final Semaphore images = new Semaphore(0);
    private final MediaStoreScannerService.ScanListener listener = new MediaStoreScannerService.ScanListener() {
        public void onBucketsScanned(boolean succeed) {
            buckets.release();
        }

        public void onImagesScanned(boolean succeed) {
            images.release();
        }
    };

    // The media store, keeping each cursor that it hands out.
    public static class TrackingMediaProvider extends MediaProvider {
        /**
         * A copy-on-write list lets the test thread iterate while queries from the scan may still
         * be adding cursors.
         */
        final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * A null Long stores an empty column, which is how the date fallbacks are tested; the folder
     * in the path becomes the bucket name.
     */
    private void add(String path, Long dateTaken, Long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("datetaken", dateTaken);
        v.put("date_added", dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void bucketsLargestFirstWithoutExcludedPathsAndDatesFallBack() throws Exception {
        // Registering under the "media" authority routes the MediaStore inserts and the scan's
        // queries to this tracking provider.
        TrackingMediaProvider store = Robolectric.setupContentProvider(TrackingMediaProvider.class, "media");
        add("/p/Dates/taken.jpg", 7000L, 5L);
        add("/p/Dates/added.jpg", null, 6L);
        add("/p/Dates/none.png", null, null);
        add("/p/Small/a.bmp", 1L, 1L);
        add("/p/Gifs/a.gif", 1L, 1L);
        add("/p/Gifs/b.gif", 1L, 1L);
        // These four rows would form the largest folder, yet neither this folder nor the two-gif
        // folder appears among the expected buckets.
        add("/p/com.brinedor.safe.photo.plus/x.jpg", 1L, 1L);
        add("/p/com.brinedor.safe.photo.plus/y.jpg", 1L, 1L);
        add("/p/com.brinedor.safe.photo.plus/z.jpg", 1L, 1L);
        add("/p/com.brinedor.safe.photo.plus/w.jpg", 1L, 1L);

        MediaStoreScannerService service = Robolectric.buildService(MediaStoreScannerService.class).create().get();
        service.startScan(listener);
        assertTrue(buckets.tryAcquire(10, TimeUnit.SECONDS));
        ArrayList<BucketInfo> found = ImageRepository.getInstance().getBuckets();
        // Only Dates (3 images) and Small (1 image) remain, and the larger one comes first.
        assertEquals(2, found.size());
        assertEquals("Dates", found.get(0).getBucketName());
        assertEquals(3, found.get(0).getCount());
        assertEquals("Small", found.get(1).getBucketName());

        // The largest bucket is scanned at once, newest first; missing dates fall back.
        assertTrue(images.tryAcquire(10, TimeUnit.SECONDS));
        ArrayList<ImageInfo> dates = ImageRepository.getInstance().getImages(found.get(0).getBucketId());
        assertEquals(3, dates.size());
        assertEquals("7000", dates.get(0).getDateTaken());
        String rest = dates.get(1).getDateTaken() + " " + dates.get(2).getDateTaken();
        // With no date taken, added.jpg falls back to its date_added of 6, and none.png, which has
        // neither date, gets 99999; the order of the two is not checked.
        assertTrue(rest, rest.equals("6 99999") || rest.equals("99999 6"));
        // Every cursor of the scan, thumbnail ids included, is closed.
        assertEquals(4, store.cursors.size());
        for (Cursor cursor : store.cursors) {
            assertTrue(cursor.isClosed());
        }

        // A service that never had a listener answers a scanned bucket without failing.
        MediaStoreScannerService unheard = Robolectric.buildService(MediaStoreScannerService.class).create().get();
        unheard.scanBucket(found.get(0).getBucketId());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
