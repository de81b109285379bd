/*
 * Drives the launcher screen from a real activity start. It checks the application singleton
 * fields, the page pager and its dot indicator, and the pager's size. It also checks where the
 * camera and gallery buttons lead. Other tests cover open counting and one-time analytics reports
 * across two starts, the handling of the photo picker's result, and the two-press back exit.
 * Robolectric shadows record started activities, toasts and log lines, so each effect is read back
 * without leaving the process.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.DeviceInfo;
import unnamed.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int hits() {
        // Analytics hits are counted as log lines under this tag, so a difference in the count
        // shows whether a start sent anything.
        return ShadowLog.getLogsForTag("GoogleAnalytics").size();
    }

    @Test
    public void startShowsPagerAndLeadsToCameraAndGallery() {
        MainActivity activity = start();
        InstaCameraApplication app = (InstaCameraApplication) RuntimeEnvironment.getApplication();
        assertSame(app, InstaCameraApplication.getInstance());
        assertSame(app, InstaCameraApplication.appContext);
        // The low-memory flag is derived from the memory class and is true only at 32 or below.
        assertEquals(InstaCameraApplication.memoryClass <= 32, InstaCameraApplication.lowMemory);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // All four page views exist as children at once, not only the current one and its
        // neighbours.
        assertEquals(4, pager.getChildCount());
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.circle_page_indicator);
        pager.setCurrentItem(2, false);
        // The indicator keeps its page in a private field, read by reflection to confirm it
        // followed the pager's move to page 2.
        assertEquals(2, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
        // The pager height is the screen height less 320 dp, rounded to the nearest pixel by the
        // +0.5f. For example, an 800 px screen at density 1 gives 480, and the width is then 480 *
        // 8 / 9 = 426 after integer division.
        int height = activity.getResources().getDisplayMetrics().heightPixels
                - (int) (320 * activity.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        assertEquals(height, lp.height);
        assertEquals(height * 8 / 9, lp.width);

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.main_camera).performClick();
        assertEquals(ActivityCameraNew.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.fade, shadow.getPendingTransitionEnterAnimationResourceId());
        activity.findViewById(R.id.main_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 783 is the request code that the picker-result test feeds back into onActivityResult.
        assertEquals(783, picker.requestCode);
    }

    @Test
    public void countsOpensAndReportsInstallerOnce() {
        // The open counter starts at zero, so the second start below must leave it at exactly 2.
        assertEquals(0, PreferenceStore.getInt("APP_OPEN_TIME", 0));
        start();
        String firstOpenKey = "APP_FIRST_OPEN" + DeviceInfo.getDeviceKey(RuntimeEnvironment.getApplication());
        assertFalse(PreferenceStore.getBoolean(firstOpenKey, true));
        assertTrue(PreferenceStore.getBoolean("hasPostInstaller", false));
        int sent = hits();
        // The first start sends two analytics hits, and the installer flag and the first-open key
        // for this device are both recorded.
        assertEquals(2, sent);
        start();
        assertEquals(2, PreferenceStore.getInt("APP_OPEN_TIME", 0));
        // The second start raises the open count but sends no further hits, because both reports
        // are guarded by the stored flags.
        assertEquals(sent, hits());
    }

    @Test
    public void pickerResultOpensEditorOrToasts() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result is ignored even when it carries a URI: nothing is started and no
        // toast is shown.
        activity.onActivityResult(783, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // An OK result without an intent shows the "not found" toast instead of opening the
        // editor.
        activity.onActivityResult(783, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());

        activity.onActivityResult(783, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ProEditAdjustActivity.class.getName(), editor.getComponent().getClassName());
        // The picked URI reaches the editor as a string extra, unchanged.
        assertEquals("file:///sdcard/a.jpg", editor.getStringExtra(ProEditAdjustActivity.imageUriExtraKey));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the main looper clock 2001 ms forward lets the first press's two-second window
        // expire, so the next press only re-arms the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes 1000 ms after the re-arming press, inside its window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
