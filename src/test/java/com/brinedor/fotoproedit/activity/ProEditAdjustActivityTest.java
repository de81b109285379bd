/*
 * End-to-end Robolectric tests of ProEditAdjustActivity. Each test writes a 120x90 PNG of four
 * colored quadrants, starts the activity with its Uri and waits until gl_container holds the
 * preview ImageView. It then clicks filter, adjustment, rotation, save and share buttons. Pixels
 * of the shown bitmap or of the newest file in the store folder are checked. waitFor polls the
 * main looper with real sleeps so work that finishes off that looper is seen.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.palette.nara.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.ImageFileSaver;
import unnamed.LoadingDialog;
import unnamed.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives Bitmap, Canvas and compress real pixel behavior, which the color
 * comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProEditAdjustActivityTest {
    // Quadrants of the 120x90 test photo: warm mid-tone, bright, dark, cool mid-tone.
    private static final int TL = Color.rgb(200, 120, 60), TR = Color.rgb(240, 240, 240),
            BL = Color.rgb(40, 30, 20), BR = Color.rgb(60, 140, 200);
    /**
     * Captured before any test so tearDown can undo the Locale.CHINA switch in
     * ratingPromptFollowsItsRules.
     */
    private final Locale locale = Locale.getDefault();
    private ProEditAdjustActivity activity;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void choosingFilterMapsPhotoThroughItsLookupImageAtTheStrength() throws Exception {
        int magenta = Color.rgb(255, 0, 255);
        // A one-color photo sends every pixel through the same lookup cell, so any pixel can be
        // checked.
        open(photo(magenta, magenta, magenta, magenta));
        Bitmap before = shown();
        filterItem(1).performClick();
        // The preview holds a new Bitmap object once the filter has run.
        waitFor(() -> shown() != before);
        // Blue 255 picks tile 63 (bottom-right), red 255 and green 0 its top-right cell.
        Bitmap lut;
        try (InputStream in = activity.getAssets().open("analogFilter/174.png")) {
            lut = BitmapFactory.decodeStream(in);
        }
        // Tile 63 starts at 448 on both axes; red 255 takes its last column, 511, and green 0 its
        // first row, 448.
        int cell = lut.getPixel(511, 448);
        assertColor(Color.rgb(mix(255, Color.red(cell)), mix(0, Color.green(cell)), mix(255, Color.blue(cell))), shown().getPixel(60, 45));
        // Choosing a filter also shows the strength bar.
        assertTrue(activity.findViewById(R.id.ly_seek_filter).getVisibility() == View.VISIBLE);
    }

    @Test
    public void strengthZeroAndOriginalShowThePhotoUnfiltered() throws Exception {
        open(photo(TL, TR, BL, BR));
        filterItem(1).performClick();
        // Filter 1 has changed the top-left quadrant before item 0, the unfiltered original, is
        // chosen.
        waitFor(() -> shown().getPixel(10, 10) != TL);
        filterItem(0).performClick();
        idle();
        assertColor(TL, shown().getPixel(10, 10));
        filterItem(2).performClick();
        waitFor(() -> shown().getPixel(10, 10) != TL);
        SeekBar strength = activity.findViewById(R.id.filter_seekbar);
        // setProgress does not call onStopTrackingTouch, so the test calls the registered listener
        // itself to apply strength 0.
        strength.setProgress(0);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        waitFor(() -> shown().getPixel(10, 10) == TL);
        assertColor(BR, shown().getPixel(100, 80));
    }

    @Test
    public void unreadableUriShowsErrorAndCloses() throws Exception {
        // A file Uri that does not exist must produce the error_crop_image toast and finish the
        // activity.
        start(Uri.fromFile(new File("/no/such/photo.jpg")));
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saturationZeroReachesTheSavedImage() throws Exception {
        open(photo(TL, TR, BL, BR));
        activity.findViewById(R.id.btn_adjust).performClick();
        activity.findViewById(R.id.btn_saturation).performClick();
        ((SeekBar) activity.findViewById(R.id.adjust_seekbar)).setProgress(0);
        // Saturation 0 is checked in the saved file, not the preview, at one point per quadrant.
        Bitmap saved = save();
        for (int[] p : new int[][]{{10, 10}, {110, 10}, {10, 80}, {110, 80}}) {
            int c = saved.getPixel(p[0], p[1]);
            // Gray means red, green and blue agree; 8 levels of slack allow for rounding on the
            // way to the file.
            assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8);
        }
    }

    @Test
    public void eachAdjustmentIsNeutralAtItsStartValue() throws Exception {
        open(photo(TL, TR, BL, BR));
        Bitmap original = shown();
        activity.findViewById(R.id.btn_adjust).performClick();
        int[] items = {R.id.btn_brightness, R.id.btn_comtrait, R.id.btn_saturation, R.id.btn_sharpen,
                R.id.btn_balance, R.id.btn_colotemp, R.id.btn_shadow, R.id.btn_hightlight};
        SeekBar bar = activity.findViewById(R.id.adjust_seekbar);
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // The first six items, brightness through color temperature, are neutral at 50; shadow
            // and highlight are neutral at 0.
            int neutral = i < 6 ? 50 : 0;
            bar.setProgress(100);
            // Progress 100 must visibly change the preview, which proves the item took effect.
            assertFalse("item " + i, shown().sameAs(original));
            bar.setProgress(neutral);
            // Besides one point per quadrant, (59,44) and (60,45) are the touching corner pixels
            // of the top-left and bottom-right quadrants, where a shifted or blurred edge would
            // show.
            for (int[] p : new int[][]{{10, 10}, {110, 10}, {10, 80}, {110, 80}, {59, 44}, {60, 45}}) {
                assertColor(original.getPixel(p[0], p[1]), shown().getPixel(p[0], p[1]));
            }
            // Each item is closed before the next one is clicked.
            activity.findViewById(R.id.btn_close).performClick();
        }
    }

    @Test
    public void rotateAndFlipsTurnThePreviewBeforeAnyFilter() throws Exception {
        open(photo(TL, TR, BL, BR));
        activity.findViewById(R.id.btn_filter_done).performClick();
        activity.findViewById(R.id.btn_adjust).performClick();
        activity.findViewById(R.id.btn_rotate_right).performClick();
        // A clockwise turn of the 120x90 photo gives 90x120, with the old bottom-left (BL) now
        // top-left and the old top-right (TR) now bottom-right.
        assertEquals(90, shown().getWidth());
        assertEquals(120, shown().getHeight());
        assertColor(BL, shown().getPixel(5, 5));
        assertColor(TR, shown().getPixel(85, 115));
        activity.findViewById(R.id.btn_flip_h).performClick();
        // After the turn the top row reads BL, TL and the bottom row BR, TR, so the horizontal
        // flip puts TL top-left.
        assertColor(TL, shown().getPixel(5, 5));
        activity.findViewById(R.id.btn_flip_v).performClick();
        // The vertical flip then swaps the rows, giving TR at top-left and BL at bottom-right.
        assertColor(TR, shown().getPixel(5, 5));
        assertColor(BL, shown().getPixel(85, 115));
    }

    @Test
    public void saveWritesTheEditedImageToTheStoreFolderAndShowsSharePanel() throws Exception {
        open(photo(TL, TR, BL, BR));
        activity.findViewById(R.id.btn_rotate_right).performClick();
        Bitmap saved = save();
        assertEquals(90, saved.getWidth());
        assertEquals(120, saved.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_share).getVisibility());
        activity.onBackPressed();
        // One second of looper time lets the panel finish hiding.
        idle(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_share).getVisibility());
    }

    @Test
    public void shareTargetsSendTheSavedImageToTheirApp() throws Exception {
        open(photo(TL, TR, BL, BR));
        save();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering the package in the shadow PackageManager makes the installed check pass for
        // this target.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.btn_share_fb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = new FileInputStream(image.getPath())) {
            // Width 120 shows that the unrotated saved photo was shared.
            assertEquals(120, BitmapFactory.decodeStream(in).getWidth());
        }
        assertFalse(latestDialog(LoadingDialog.class).isShowing());

        activity.findViewById(R.id.btn_share_fb_message).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // The second button targets another package and is checked only for its package and an
        // existing image file.
        assertEquals("com.facebook.orca", intent.getPackage());
        assertTrue(new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

        // Not installed: nothing starts and the progress goes away.
        ViewGroup targets = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.share_scroll_view)).getChildAt(0);
        // The target tagged SHARE_QQ is found inside the scroll view's first child, and then a
        // second target is clicked; neither package is installed.
        targets.findViewWithTag("SHARE_QQ").performClick();
        activity.findViewById(R.id.btn_share_twitter).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(latestDialog(LoadingDialog.class).isShowing());
    }

    @Test
    public void ratingPromptFollowsItsRules() throws Exception {
        open(photo(TL, TR, BL, BR));
        save();
        save();
        // Two saves bring no rating prompt; the third save does.
        assertNull(latestDialog(android.app.AlertDialog.class));
        save();
        Dialog rating = latestDialog(android.app.AlertDialog.class);
        // Picking the third star replaces the prompt with a follow-up dialog whose first three
        // stars are filled.
        rating.findViewById(R.id.dialog_five_star_2).performClick();
        Dialog followUp = latestDialog(android.app.AlertDialog.class);
        assertTrue(followUp != rating && followUp.isShowing());
        for (int i = 0; i < 5; i++) {
            ImageView star = followUp.findViewById(new int[]{R.id.dialog_five_star_0, R.id.dialog_five_star_1,
                    R.id.dialog_five_star_2, R.id.dialog_five_star_3, R.id.dialog_five_star_4}[i]);
            assertEquals(i < 3, shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_star_f);
        }
        followUp.findViewById(R.id.btn_ok).performClick();
        // Confirming resets the save counter to 0.
        assertEquals(0, PreferenceStore.get("SavePhotoTimes", -1));

        // Within a week of the last prompt three more saves bring no prompt; after it they do.
        ShadowDialog.reset();
        // After the reset, latestDialog sees only the dialogs shown from here on.
        PreferenceStore.put("SavePhotoTimes", 2);
        save();
        assertNull(latestDialog(android.app.AlertDialog.class));
        // Eight days, 691,200,000 ms, puts the last prompt outside the week.
        PreferenceStore.put("showfivestaralerttime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        save();
        latestDialog(android.app.AlertDialog.class).findViewById(R.id.dialog_five_star_4).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The five-star choice starts a market details view for this package and sets
        // hasRateInSaveShareView1, after which saves bring no prompt.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(PreferenceStore.get("hasRateInSaveShareView1", false));
        ShadowDialog.reset();
        save();
        assertNull(latestDialog(android.app.AlertDialog.class));

        // With the rated flag cleared, a Chinese default locale still keeps the prompt away.
        PreferenceStore.put("hasRateInSaveShareView1", false);
        Locale.setDefault(Locale.CHINA);
        save();
        assertNull(latestDialog(android.app.AlertDialog.class));
    }

    // Newest shown dialog of that type that is not the progress dialog.
    private static Dialog latestDialog(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is an AlertDialog, so LoadingDialogs are excluded unless they are
            // asked for. Each match overwrites found, so the last match in the list wins.
            if (type.isInstance(d) && (type == LoadingDialog.class || !(d instanceof LoadingDialog))) found = d;
        }
        return found;
    }

    /**
     * Blends 70% of the way toward the filtered value: original 255 with cell 200 gives 255 - 38.5
     * = 216.5, rounded to 217.
     */
    private static int mix(int original, int filtered) {
        return Math.round(original + (filtered - original) * 0.7f);
    }

    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 2; alpha is ignored.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 2);
        }
    }

    private static Uri photo(int tl, int tr, int bl, int br) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        int[] colors = {tl, tr, bl, br};
        for (int i = 0; i < 4; i++) {
            // A fresh Canvas is used per quadrant because clip rectangles on one canvas would
            // intersect.
            Canvas canvas = new Canvas(bitmap);
            // i % 2 picks the column and i / 2 the row: i = 3 clips 60,45 to 120,90, the
            // bottom-right quadrant.
            canvas.clipRect(i % 2 * 60, i / 2 * 45, i % 2 * 60 + 60, i / 2 * 45 + 45);
            canvas.drawColor(colors[i]);
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each quadrant keeps its exact color.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void start(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProEditAdjustActivity.class)
                .putExtra(ProEditAdjustActivity.imageUriExtraKey, uri.toString());
        // setup() takes the activity through its start-up lifecycle to a visible state.
        activity = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
    }

    private void open(Uri uri) throws Exception {
        start(uri);
        // The activity is ready once a preview view has been added to gl_container.
        waitFor(() -> ((FrameLayout) activity.findViewById(R.id.gl_container)).getChildCount() > 0);
    }

    private Bitmap shown() {
        // Relies on the preview being the container's first child, an ImageView holding a
        // BitmapDrawable.
        ImageView view = (ImageView) ((FrameLayout) activity.findViewById(R.id.gl_container)).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private View filterItem(int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(index);
    }

    // Saves, waits for the share panel, lets the rating check run and returns the newest file written.
    private Bitmap save() throws Exception {
        File dir = new File(ImageFileSaver.getStorePath());
        // The file count taken before saving lets the wait detect the new file.
        int count = dir.exists() ? dir.list().length : 0;
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> dir.list().length > count && activity.findViewById(R.id.layout_share).getVisibility() == View.VISIBLE);
        idle(Duration.ofMillis(1100));
        File newest = null;
        for (File f : dir.listFiles()) {
            // With >=, a later-listed file wins a tie on timestamps.
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        }
        try (InputStream in = new FileInputStream(newest)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds of wall-clock time, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives other threads time between looper passes.
            Thread.sleep(20);
        }
    }
}
