/*
 * The home screen offers two buttons: one opens the camera screen, and the other opens a photo
 * picker whose returned image URI is forwarded to the edit screen. onCreate wires both buttons,
 * builds a four-page image carousel that is sized after layout, counts app opens in preferences,
 * and reports the installer package once, guarded by a stored flag. Analytics are sent in parallel
 * to EventTracker, AnalyticsLogger and the application's tracker. Leaving the screen takes two
 * back presses within 2000 ms.
 */
package com.brinedor.starcamera.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.AnalyticsLogger;
import unnamed.DensityUtils;
import unnamed.DeviceInfo;
import unnamed.EventTracker;
import unnamed.PreferenceStore;
import unnamed.ToastUtils;

/**
 * 主界面Activity
 */
public class MainActivity extends FullscreenActivity {

    /**
     * Preference key whose true value makes reportInstallerSource skip all reporting on later
     * launches.
     */
    private final String postInstallerKey = "hasPostInstaller";

    private FrameLayout cameraButton;
    private FrameLayout galleryButton;
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Armed by the first back press and cleared by a runnable 2000 ms later; while true, the next
     * back press finishes the activity.
     */
    private boolean exitPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfie_main);
        cameraButton = (FrameLayout) findViewById(R.id.main_camera);
        galleryButton = (FrameLayout) findViewById(R.id.main_gallery);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackScreen("Camera");
                AnalyticsLogger.logScreen("Camera");
                Intent i = new Intent(MainActivity.this, ActivityCameraNew.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackScreen("Gallery");
                AnalyticsLogger.logScreen("Gallery");
                Intent pickerIntent = new Intent(MainActivity.this, SinglePhotoSelectorActivity.class);
                // Request code 783 is matched in onActivityResult, which forwards the picked photo
                // to the editor.
                startActivityForResult(pickerIntent, 783);
            }
        });

        // The carousel is built first, then the launch is counted, then the one-time installer
        // report runs.
        setupViewPager();
        recordAppOpen();
        reportInstallerSource();
    }

    private void reportInstallerSource() {
        try{
            // The flag is written only at the end of the try block, so if any send throws, the
            // flag stays false and the whole report is retried on the next onCreate.
            boolean hasPostInstaller = PreferenceStore.getBoolean(postInstallerKey,false);
            if(!hasPostInstaller) {
            String currentPackageName = this.getPackageName();
            String installerPackageName = null;

            // getInstallerPackageName returns null when the package manager has no installer
            // recorded for this package.
            installerPackageName = this.getPackageManager().getInstallerPackageName(currentPackageName);

            // A null installer is sent as the literal text "null", so every event carries a label.
            String inputLabel = "null";
            if (installerPackageName != null) {
                inputLabel = installerPackageName;
            }

            EventTracker.sendEvent("INSTALLERSOURCE", "GOOGLESOURCE", inputLabel);
            AnalyticsLogger.logEvent("INSTALLERSOURCE", "GOOGLESOURCE", inputLabel);

            // The category is prefixed with the package name, so a package "a.b" yields the
            // category "a.b_Installer".
            InstaCameraApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(String.format("%s_Installer", currentPackageName))
                    .setAction("GOOGLESOURCE")
                    .setLabel(inputLabel)
                    .build());

            Log.d("LYH", "installer packageName:" + inputLabel);

            // The second event's action records whether an installer was found, and its label is
            // the device info string.
            if (installerPackageName != null) {
                EventTracker.sendEvent("INSTALLERSOURCE_DEVICE", "HASINSTALLER", DeviceInfo.getDeviceInfo());
                AnalyticsLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASINSTALLER", DeviceInfo.getDeviceInfo());
                InstaCameraApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(String.format("%s_Installer_Device", currentPackageName))
                        .setAction("HASINSTALLER")
                        .setLabel(DeviceInfo.getDeviceInfo())
                        .build());


            } else {
                EventTracker.sendEvent("INSTALLERSOURCE_DEVICE", "HASNOINSTALLER", DeviceInfo.getDeviceInfo());
                AnalyticsLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASNOINSTALLER", DeviceInfo.getDeviceInfo());
                InstaCameraApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(String.format("%s_Installer_Device", currentPackageName))
                        .setAction("HASNOINSTALLER")
                        .setLabel(DeviceInfo.getDeviceInfo())
                        .build());

            }
            PreferenceStore.putBoolean(postInstallerKey,true);
            }

        }catch (Exception e){
            // Any exception is printed and logged to Crashlytics instead of aborting onCreate.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void setupViewPager() {
        int[] frameResIds = {
                R.drawable.gr_main_1,
                R.drawable.gr_main_2,
                R.drawable.gr_main_3,
                R.drawable.gr_main_4};

        ImageView imgView = null;
        // The bound 4 must match the length of frameResIds; adding a drawable means changing both.
        for (int i = 0; i < 4; i++) {
            imgView = new ImageView(this);
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setImageResource(frameResIds[i]);
            imageViews.add(imgView);
        }

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter(imageViews));
        viewPager.setPageMargin(200);
        // With four pages and a limit of 4, every page stays attached, so no page is destroyed
        // while scrolling.
        viewPager.setOffscreenPageLimit(4);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.circle_page_indicator);
        pageIndicator.setViewPager(viewPager);

        // The sizing is posted so that it runs after onCreate returns and the pager's layout
        // params are in place.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;

                // pager height is the screen height minus 320dp; width keeps 8:9, at most 5/6 of the screen width
                int height = (screenHeight - DensityUtils.dpToPx(MainActivity.this, 320.0F));
                // For example, with a 1920 px high screen at density 3, height = 1920 − 960 = 960
                // and width = 853; on a 1080 px wide screen the cap is 900, so 853 is kept.
                int width = height * 8 / 9;

                if (width > screenWidth * 5 / 6f) {
                    // The cast truncates, so a 1000 px screen gives a cap of 833, not 833.33.
                    width = (int) (screenWidth * 5 / 6f);
                }

                RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                rl.width = width;
                rl.height = height;
                // Editing the params object in place does not relayout by itself, so requestLayout
                // is needed to apply the new size.
                viewPager.requestLayout();
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views, and each page's key object is the view itself.
     */
    class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ImageView> pageViews = new ArrayList<ImageView>();

        public ImagePagerAdapter(ArrayList<ImageView> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the view as the key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fills the container in both directions; a view can only be added once, so it must be
            // removed in destroyItem before reuse.
            container.addView(pageViews.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position from the list, and the passed object is ignored.
            container.removeView(pageViews.get(position));
        }
    }

    private void onAppOpened() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * APP_OPEN_TIME grows by one on every onCreate, and the per-device first-open flag is cleared
     * on the first run only.
     */
    private void recordAppOpen() {
        int openTimes = PreferenceStore.getInt("APP_OPEN_TIME", 0);
        boolean isFirstTime = PreferenceStore.getBoolean(
                "APP_FIRST_OPEN" + DeviceInfo.getDeviceKey(this), true);
        if (isFirstTime) {
            PreferenceStore.putBoolean("APP_FIRST_OPEN" + DeviceInfo.getDeviceKey(this), false);
        }
        openTimes++;
        PreferenceStore.putInt("APP_OPEN_TIME", openTimes);
        onAppOpened();
    }

    private void exitApp() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!exitPending) {
            Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            exitPending = true;
            // new Handler() binds to the calling thread's looper, which here is the main thread,
            // so the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            exitApp();
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored whatever their request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 783) {
            // An OK result without an intent shows the picker-not-found toast.
            if (data == null) {
                ToastUtils.showToast(this, getResources().getString(R.string.photoPickerNotFoundText1));
            } else {
                EventTracker.trackScreenResume("Gallery");
                AnalyticsLogger.logScreenExit("Gallery");
                Uri photoUri = data.getData();
                // An intent without a URI is dropped silently.
                if (photoUri != null) {
                    Intent i = new Intent(this, ProEditAdjustActivity.class);
                    // The URI is passed as a string under the editor's own extra key.
                    i.putExtra(ProEditAdjustActivity.imageUriExtraKey, photoUri.toString());
                    startActivity(i);

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
