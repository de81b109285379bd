/*
 * Drives the photo filter screen with an album photo made of two flat colour halves. Because each
 * half is one colour, any pixel in a half can be compared with that colour run through
 * FilterApplier with a given filter. startFromAlbum writes the photo, starts the activity with the
 * album extras and waits for the progress dialog to be dismissed. composePixel renders the compose
 * view and samples it, and filtered gives the expected colour. Work runs on real background
 * threads, so the waits sleep between idles of the main looper. HeldMediaProvider blocks openFile
 * on a latch, so taps can arrive before the photo is read.
 */
package com.brinedor.starcamera.camera;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.FilterApplier;
import unnamed.FilterEngineFactory;
import unnamed.ImageFileSaver;
import unnamed.PreferenceStore;
import unnamed.TemplateGroup;
import unnamed.TemplateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAddFilterActivityTest {
    /**
     * Left and right half colours; any pixel is one of these, before filtering.
     */
    private static final int LEFT = Color.rgb(200, 80, 40);
    private static final int RIGHT = Color.rgb(40, 160, 220);

    /**
     * Set by start and read by every helper that finds views.
     */
    private PhotoAddFilterActivity activity;

    // The media store, holding back a photo's bytes until the test lets them through.
    public static class HeldMediaProvider extends MediaProvider {
        /**
         * Count of one, so a single countDown lets every pending and later openFile through.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // If the latch is never released, await gives up after 10 seconds and the file is
                // opened anyway.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // openFile may only throw FileNotFoundException, so an interrupt is reported that
                // way.
                throw new FileNotFoundException(uri.toString());
            }
            return super.openFile(uri, mode);
        }
    }

    // Opens the screen from the album on a photo of two flat halves and waits until it is processed.
    private void startFromAlbum(int width, int height, int filterId) throws Exception {
        start(Uri.fromFile(photoFile(width, height)).toString(), filterId);
        // Processing is done once a dialog has been shown and hidden again; null means no dialog
        // has appeared yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static File photoFile(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(LEFT);
        Canvas canvas = new Canvas(photo);
        // The clip limits the fill to the right half. For width 300, columns 150 to 299 become
        // RIGHT and 0 to 149 stay LEFT.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(RIGHT);
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the loaded photo keeps the exact half colours.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void start(String uri, int filterId) {
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(uri);
        Intent intent = new Intent().putExtra("PHOTO_FROM_ALBUM", true).putStringArrayListExtra("URIS_FROM_ALBUM", uris);
        // Id 0 sends no filter extra, leaving the activity on its default filter.
        if (filterId != 0) {
            intent.putExtra("FILTERINFO_ID", filterId);
        }
        activity = Robolectric.buildActivity(PhotoAddFilterActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each a 10 ms sleep for the background threads plus a 50 ms main looper
        // idle to deliver what they posted.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A final check, so running out of rounds fails with an assertion.
        assertTrue(done.call());
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private View filterItem(int index) {
        // The filter list's first child is the row container, and index counts filter items inside
        // it.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.listview_filter)).getChildAt(0)).getChildAt(index);
    }

    private int composePixel(float x) {
        View view = activity.findViewById(R.id.iv_compose);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Samples at fraction x across the width and at half the height. With the photo shown
        // whole, 0.25 lands in the left half and 0.75 in the right.
        return shot.getPixel((int) (x * view.getWidth()), view.getHeight() / 2);
    }

    private int filtered(int filterId, int color) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.eraseColor(color);
        // The expected colour comes from the same filter parameters applied at strength 1f to a
        // one-pixel bitmap of the half's colour.
        return FilterApplier.applyFilter(activity, pixel, FilterEngineFactory.getInstance(activity)
                .createFilterParams(FilterInfoManager.getInstance().getFilterInfoById(filterId)), 1f).getPixel(0, 0);
    }

    private static void assertColor(int expected, int actual, int tolerance) {
        // Only the RGB channels are compared, each within the tolerance, and alpha is ignored.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    @Test
    public void albumPhotoIsFilteredAndSaved() throws Exception {
        startFromAlbum(300, 200, 10102);
        View container = activity.findViewById(R.id.filterimagecontainer);
        // A 300x200 photo has ratio 1.5, and the container keeps that shape within 0.02.
        assertEquals(1.5f, container.getWidth() / (float) container.getHeight(), 0.02f);
        assertEquals(filtered(10102, LEFT), composePixel(0.25f));

        activity.findViewById(R.id.btn_save).performClick();
        File dir = new File(ImageFileSaver.getStorePath());
        // The scan is asked for once the file is written and closed.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // Exactly one file lands in the store folder.
        assertEquals(1, dir.list().length);
        File saved = dir.listFiles()[0];
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved width equals the container width, so the photo is saved at its on-screen size.
        assertEquals(container.getWidth(), bitmap.getWidth());
        // Points 5 px in from opposite corners fall clearly inside each half. The tolerance of 8
        // absorbs JPEG loss.
        assertColor(filtered(10102, LEFT), bitmap.getPixel(5, 5), 8);
        assertColor(filtered(10102, RIGHT), bitmap.getPixel(bitmap.getWidth() - 5, bitmap.getHeight() - 5), 8);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void templateFollowsRatioOrId() throws Exception {
        TemplateGroup template = TemplateManager.getInstance().getTemplateForRatio(0.5f);
        assertEquals(0.5f, template.ratio, 0f);
        // A single slot covering the whole unit square, corner by corner.
        assertEquals(1, template.slots.size());
        assertEquals("[PointF(0.0, 0.0), PointF(1.0, 0.0), PointF(1.0, 1.0), PointF(0.0, 1.0)]",
                template.slots.get(0).points.toString());
        assertEquals(0.75f, TemplateManager.getInstance().getTemplate(0).ratio, 0f);
        assertEquals(1f, TemplateManager.getInstance().getTemplate(1).ratio, 0f);
        // There is no template with id 5, so the lookup gives null.
        assertNull(TemplateManager.getInstance().getTemplate(5));

        // A portrait photo is fitted to the free height (screen less 120 dp) and shown whole.
        startFromAlbum(200, 400, 0);
        View container = activity.findViewById(R.id.filterimagecontainer);
        // 120 is taken in pixels, which matches 120 dp at density 1. A 200x400 photo has ratio
        // 0.5, so the width is half the height.
        int height = activity.getResources().getDisplayMetrics().heightPixels - 120;
        assertEquals(height, container.getHeight());
        assertEquals(height / 2, container.getWidth());
        // Samples near both edges keep the unfiltered half colours exactly, so the photo is
        // neither cropped nor filtered.
        assertEquals(LEFT, composePixel(0.02f));
        assertEquals(RIGHT, composePixel(0.98f));
    }

    @Test
    public void filterTapsSwitchAndAreIgnoredWhileProcessing() throws Exception {
        startFromAlbum(300, 200, 0);
        filterItem(2).performClick();
        // This second tap arrives while item 2's filter is still being processed, so only 10102
        // shows after idling.
        filterItem(3).performClick();
        idle(1000);
        assertEquals(filtered(10102, LEFT), composePixel(0.25f));
        assertEquals(filtered(10102, RIGHT), composePixel(0.75f));

        // Item 0 returns the photo to its plain colours.
        filterItem(0).performClick();
        idle(1000);
        assertEquals(LEFT, composePixel(0.25f));
        assertEquals(RIGHT, composePixel(0.75f));
    }

    @Test
    public void filterTapBeforeThePhotoArrivesIsIgnored() throws Exception {
        // Registered under the media authority, so reading the content URI below blocks until the
        // latch is released.
        HeldMediaProvider store = Robolectric.setupContentProvider(HeldMediaProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put("_data", photoFile(300, 200).getPath());
        // The row's _data column points at the file, and the activity receives the row's URI.
        start(store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString(), 0);
        // This tap comes before the photo is read and must leave no effect behind.
        filterItem(2).performClick();
        idle(1000);
        store.release.countDown();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        filterItem(3).performClick();
        idle(1000);
        // A tap after loading applies item 3's filter, 10103, so the earlier ignored tap blocks
        // nothing.
        assertEquals(filtered(10103, LEFT), composePixel(0.25f));
    }

    @Test
    public void slidersPressFlingAndTips() throws Exception {
        startFromAlbum(300, 200, 10101);
        idle(1000);
        View tip = activity.findViewById(R.id.layout_tip_fliping);
        // The slide tip shows because its preference has not yet been cleared.
        assertEquals(View.VISIBLE, tip.getVisibility());

        ((SeekBar) activity.findViewById(R.id.filter_seekbar)).setProgress(40);
        // Filter progress 40 becomes alpha 0.4 on both compose layers.
        assertEquals(0.4f, activity.findViewById(R.id.iv_compose).getAlpha(), 0.001f);
        assertEquals(0.4f, activity.findViewById(R.id.iv_fadecompose).getAlpha(), 0.001f);
        ((SeekBar) activity.findViewById(R.id.sk_soften)).setProgress(30);
        // The soften level is shown as "+ " followed by the progress value.
        assertEquals("+ 30", ((android.widget.TextView) activity.findViewById(R.id.tv_soft_level)).getText().toString());

        View touch = activity.findViewById(R.id.view_touch);
        long t = SystemClock.uptimeMillis();
        // A press held for 300 ms hides the filtered layers to show the original. It also hides
        // the tip and clears its preference, so the tip is not shown again.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        idle(300);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_compose).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_beautyview).getVisibility());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertFalse(PreferenceStore.getBoolean("showSlideTip", true));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 100, 0));
        // Lifting the finger brings both layers back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_compose).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_beautyview).getVisibility());

        // A fling to the left picks the next filter.
        t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 102, 0));
        // The finger moves 190 px to the left in 20 ms with little vertical drift. That counts as
        // a fling, so filter 10101 is followed by 10102.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 104, 0));
        waitFor(() -> composePixel(0.25f) == filtered(10102, LEFT));
    }

    @Test
    public void unreadablePhotoAndFailedSaveShowErrors() throws Exception {
        // A photo path that cannot be read makes the screen finish with the crop error toast.
        start(Uri.fromFile(new File("/nonexistent/photo.jpg")).toString(), 0);
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());

        startFromAlbum(300, 200, 0);
        File notADir = File.createTempFile("store", ".txt");
        // The store path now names a regular file, so the save cannot write into it and shows the
        // save-failure toast.
        ImageFileSaver.setStorePath(notADir.getPath());
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> activity.getString(R.string.photo_share_save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
