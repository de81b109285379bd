/*
 * Runs a full-screen camera screen that shows a filtered live preview, takes a photo and hands it
 * to a photo editor with the chosen filter, its strength and a device orientation code. Filters
 * are picked from a list, by horizontal swipes on the preview or with a strength seek bar. A
 * slide-down panel, a preview ratio toggle, flash cycling and a camera switch adjust the view. A
 * capture starts from the shutter button, a volume key or a countdown that reports through
 * CaptureHandler messages; the returned bytes are decoded, rotated, bounded and cropped on a
 * worker thread before the editor starts. Accelerometer and magnetometer readings, registered in
 * onResume and released in onPause, keep the orientation code current, and a one-shot layout
 * listener sizes the preview and bars once the preview size is known.
 */
package com.brinedor.starcamera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.commonview.CircleProgressBar;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BitmapHolder;
import unnamed.BitmapScaler;
import unnamed.CameraErrorHandler;
import unnamed.CameraOrientationHelper;
import unnamed.CountdownController;
import unnamed.DensityUtils;
import unnamed.EventTracker;
import unnamed.FilterItem;
import unnamed.FilterListProvider;
import unnamed.ImageFileSaver;
import unnamed.ImageSourceFactory;
import unnamed.OrientationHelper;
import unnamed.PathHelper;
import unnamed.PreviewFlagStore;
import unnamed.PromptManager;
import unnamed.ToastUtils;

public class ActivityCameraNew extends CameraCaptureActivity implements CameraGLSurfaceView.b, CameraGLSurfaceView.c {
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private FrameLayout previewContainer;
    public static String captureStateKey = "capture_state";
    /**
     * Request code for the gallery picker opened by the gallery button; onActivityResult ignores
     * results for any other code.
     */
    public final int pickPhotoRequestCode = 1243;
    private ImageView takePicTipView;
    /**
     * Orientation codes used by computeOrientation and the orientation field; the chosen value is
     * passed unchanged to the editor.
     */
    private final int orientationLeft = 6;
    private final int orientationUpsideDown = 3;
    private final int orientationPortrait = 1;
    private final int orientationRight = 8;
    /**
     * Starts at orientationLeft and is overwritten by computeOrientation on each successful sensor
     * reading; startPhotoEdit sends it as the "ori" extra.
     */
    private int orientation = orientationLeft;

    private Button backButton;
    private CircleProgressBar captureProgressBar;
    private TextView progressText;
    private TextView filterNameText;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    private Uri outputUri;
    private Timer timer;
    private ElapsedTimerTask timerTask;

    /**
     * Receives message 1 from ElapsedTimerTask, so the elapsed text refresh runs on the thread
     * that created the handler rather than on the Timer thread.
     */
    private TimerHandler timerHandler;
    /**
     * When set, d() deletes this path and rescans it after a failed recording.
     */
    private String recordPath;
    private int screenWidth;
    private int screenHeight;

    /**
     * Index into p.getFlashLightList(); the flash button advances it modulo the list size, and it
     * is kept across camera switches and theme changes.
     */
    private int flashIndex = 0;
    private ImageView waitPhotoImage;
    private FrameLayout noTouchContainer;
    private int pendingCount = 0;

    /**
     * TIME_NONE makes the shutter fire at once; any other state routes the shutter through a
     * countdown and shows the progress ring.
     */
    private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;

    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;
    private String logTag = "ActivityCameraNew";
    /**
     * Filter strength from 0 to 1, equal to seek bar progress divided by 100; it is applied to the
     * live preview and forwarded to the editor.
     */
    private float filterLevel = 0.7f;

    private Sensor accelerometer;
    private Sensor magnetometer;
    private SensorManager sensorManager;
    private Sensor rotationVectorSensor;


    /**
     * False between onPause and the next onResume.
     */
    boolean resumed = true;

    /**
     * Created with the activity, so the no-argument Handler constructor ties it to the main
     * thread; see CaptureHandler for the message codes.
     */
    private CaptureHandler captureHandler = new CaptureHandler();

    public int mode = 0;
    private FrameLayout captureBar;
    /**
     * Records whether the caller supplied MediaStore.EXTRA_OUTPUT.
     */
    private boolean hasOutputUri = false;

    /**
     * Id of the chosen filter, taken from the "SelectedInfoId" extra (10000 when absent) and
     * replaced on each new filter click; FilterListProvider.getFilterType maps it to a filter type
     * and startPhotoEdit forwards it.
     */
    private int selectedInfoId = 10000;
    /**
     * Name of the last clicked filter, sent with analytics events; the initial value is sent if no
     * filter was clicked before a shot.
     */
    private String filterName = "OR";

    /**
     * Marks the activity as not resumed and drops the sensor listeners so no orientation updates
     * run while paused; onResume registers them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Log.i(logTag, "onPause complete");
        unregisterSensors();
    }

    /**
     * Reports false from onPause until the next onResume.
     */
    public boolean isCameraResumed() {
        return resumed;
    }

    /**
     * Reads the default display size in pixels, which onCreate passes to a(...) together with the
     * take-photo state.
     */
    private void readScreenSize() {
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
    }

    private FrameLayout filterContainer;
    private FilterListView filterListView;
    private ImageView frameButton;

    private SeekBar filterSeekBar;
    private TextView filterProgressText;

    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private SAutoBgFrameLayout galleryButton;

    private FrameLayout bottomActionBar;

    /**
     * Sets up a title-less full-screen window and gives the preview view this activity as both of
     * its callbacks before passing it to super.a. Then p gets the stored sound flag and a white
     * background, views are found and listeners attached, filter defaults are applied, the
     * one-shot layout listener is registered and the filter list is filled last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_new_main);
        if (getIntent() != null) {
            // Falls back to 10000, the same value the field starts with, when the caller gives no
            // filter id.
            selectedInfoId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }

        BeautyCameraGLSurfaceView cameraView = (BeautyCameraGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setCameraOperateCallBack(this);

        super.a(cameraView, this, true);

        // Sound defaults to off when no value is stored.
        boolean soundOpen = PromptManager.getBoolean(PromptManager.soundOnKey, this, false);
        p.setSoundOn(soundOpen);
        p.setVideoBgColor(1f, 1f, 1f);

        readScreenSize();
        a(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        Bundle extras = getIntent().getExtras();
        // A caller's MediaStore.EXTRA_OUTPUT target is kept in outputUri, and hasOutputUri notes
        // whether one was given.
        if (extras != null) {
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = this.outputUri != null;
        }
        switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
        flashButton = (ImageView) findViewById(R.id.img_flash_camera);
        previewContainer = (FrameLayout) findViewById(R.id.cameraPreview_afl);
        captureBar = (FrameLayout) findViewById(R.id.bar_capturePhoto);
        captureProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        filterNameText = (TextView) findViewById(R.id.filterText);

        takePicTipView = (ImageView) findViewById(R.id.takepicTip);
        backButton = (Button) findViewById(R.id.btn_back);
        noTouchContainer = (FrameLayout) findViewById(R.id.notouchcontainer);
        // The no-touch overlay stays hidden until a capture arrives in a(byte[]) and is hidden
        // again by startPhotoEdit.
        noTouchContainer.setVisibility(View.INVISIBLE);

        waitPhotoImage = (ImageView) findViewById(R.id.img_wait_take_photo);
        fillLightView = findViewById(R.id.view_filllight_use);
        fillLightView.setVisibility(View.INVISIBLE);

        filterContainer = (FrameLayout) findViewById(R.id.ly_filter_container);
        filterListView = (FilterListView) findViewById(R.id.filter_list_view);
        frameButton = (ImageView) findViewById(R.id.btn_frame);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        // The seek bar runs 0 to 100, so the default filterLevel of 0.7 starts it at 70.
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) ((filterLevel * 100)));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekBarListener);
        filterProgressText = (TextView) findViewById(R.id.tv_filter_progress);

        captureButton = (SAutoBgFrameLayout) findViewById(R.id.btn_capture);
        filterButton = (SAutoBgFrameLayout) findViewById(R.id.btn_filter);
        galleryButton = (SAutoBgFrameLayout) findViewById(R.id.btn_gallery);

        bottomActionBar = (FrameLayout) findViewById(R.id.bottom_action_bar);

        captureButton.setOnClickListener(buttonClickListener);
        filterButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        switchCameraButton.setOnClickListener(switchCameraListener);
        flashButton.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(buttonClickListener);

        timerHandler = new TimerHandler();

        applyFilterDefaults();

        // Every touch on the preview goes to the gesture detector, which turns taps and flings
        // into panel and filter actions.
        cameraView.setOnTouchListener(previewTouchListener);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Preview and bar sizes can only be computed after the first layout pass, so they are set
        // from a global layout listener.
        setupLayoutListener();
        takePicTipView.setVisibility(View.INVISIBLE);
        setupFilterList();
    }

    /**
     * Handles taps on the filter list. A repeated tap on the current item toggles the strength
     * bar, except that item 0 never brings it up; a tap on a new item shows the bar for any item
     * other than 0, hides it for item 0, then records and applies the new filter.
     */
    private FilterListView.OnItemClickListener filterItemListener = new FilterListView.OnItemClickListener() {
        @Override
        public void onItemClick(int index, FilterItem clickedItem, boolean isReClicked) {
            Log.v("FilterDebug", " ---- FilterList onItemClicked:" + index);
            if (isReClicked) {
                if (filterSeekBar.getVisibility() == View.VISIBLE) {
                    fadeFilterSeekBar(false);
                } else if (index != 0) {
                    fadeFilterSeekBar(true);
                }
            } else {
                fadeFilterSeekBar(index != 0);

                // A null item still changes the seek bar but leaves the filter, name and id
                // unchanged.
                if (clickedItem != null) {
                    filterName = clickedItem.name;
                    logFilterEvent(true, filterName);
                    showFilterName(clickedItem.name);
                    selectedInfoId = clickedItem.id;
                    // The current strength is pushed again together with the filter type looked up
                    // from the new id.
                    p.setFilterLevel(filterLevel);
                    p.setFilterType(FilterListProvider.getFilterType(selectedInfoId));
                }
            }


        }

    };

    /**
     * Maps seek bar progress to filterLevel by dividing by 100, so 35 gives 0.35, applies it to
     * the live preview and moves the number label; the label is visible only while the thumb is
     * being dragged.
     */
    private SeekBar.OnSeekBarChangeListener filterSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterLevel = (progress / 100f);
            p.setFilterLevel(filterLevel);
            Log.d("FilterDebug", "onProgressChanged:" + progress);
            updateFilterProgressText(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Fills the filter list from FilterListProvider and routes taps to filterItemListener.
     */
    private void setupFilterList() {
        FilterAdapter filterAdapter = new FilterAdapter(this, FilterListProvider.getFilterItems());
        filterListView.setAdapter(filterAdapter);
        filterListView.setCommonListener(filterItemListener);
        Log.v("FilterDebug", " ----- RandomSelected:");
    }

    /**
     * Skipped entirely when p is null; otherwise turns autofocus on, sets the current strength,
     * clears the filter type and sets softening to zero, so the preview starts without a filter.
     */
    private void applyFilterDefaults() {
        if (p != null) {
            p.setUseAutoFocus(true);
            p.setFilterLevel(filterLevel);
            p.setFilterType(null);
            p.setSoftenLevel(0.f);
        }
    }

    /**
     * Called on a confirmed single tap on the preview; closes the filter panel only if it is
     * showing.
     */
    private void hideFilterPanelIfVisible() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
        }
    }

    /**
     * Toggles between one-to-one and four-to-three preview ratios, swapping the frame icon and the
     * icon theme; a ratio of none is treated like four-to-three and switches to one-to-one. Any
     * other ratio leaves everything unchanged.
     */
    private void togglePreviewRatio() {
        CameraGLSurfaceView.EnumPreviewRatio enumPreviewRatio = p.getPreviewRatio();
        if (enumPreviewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            applyFrameTheme(true);
        } else if (enumPreviewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three || enumPreviewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            frameButton.setImageResource(R.drawable.btn_frame_one2one);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            applyFrameTheme(false);
        }
    }

    /**
     * Switches the back and camera-switch icons between white and dark variants, then redraws the
     * flash icon, which picks its own variant from the preview ratio.
     */
    private void applyFrameTheme(boolean white) {
        if (white) {
            backButton.setBackgroundResource(R.drawable.btn_back_white);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch_white);
        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch);
        }
        updateFlashIcon(flashIndex);
    }

    /**
     * Always returns true, so the preview view consumes every touch; only events from the
     * preview's own id reach the gesture detector.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private boolean flagUnused = false;


    /**
     * A confirmed single tap closes the filter panel, and a horizontal fling steps through the
     * filter list.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideFilterPanelIfVisible();
            return true;
        }

        // A fling counts only when its horizontal travel beats its vertical travel by more than 50
        // pixels and its horizontal travel alone exceeds 50. Example: from x 400 to x 200 with 30
        // pixels of vertical motion gives 200 - 30 = 170 > 50 and startX - endX = 200 > 50, so
        // nextOneSelected(true) runs; a left-to-right fling passes false. The method returns false
        // in every case.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float startX = e1.getX();
            float endX = e2.getX();
            float startY = e1.getY();
            float endY = e2.getY();

            if (Math.abs(endX - startX) - Math.abs(endY - startY) > 50 && Math.abs(velocityX) > 0) {
                if (startX - endX > 50) {
                    filterListView.nextOneSelected(true);
                    Log.v(logTag, "ScreenSliderRight");
                } else if (endX - startX > 50) {
                    filterListView.nextOneSelected(false);
                    Log.v(logTag, "ScreenSliderLeft");
                }
            }
            return false;

        }


    };

    /**
     * Makes the view visible so the animation can be seen, plays the given animation resource
     * loaded with the application context, and when show is false hides the view once the
     * animation ends.
     */
    private void animateView(View v, int animationId, boolean show) {
        v.setVisibility(View.VISIBLE);
        Animation anim1 = AnimationUtils.loadAnimation(InstaCameraApplication.appContext,
                animationId);

        final boolean isVisible = show;
        final View targetView = v;
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isVisible) {
                    targetView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
        targetView.startAnimation(anim1);

    }

    /**
     * Moves the number label with the seek bar thumb: its left margin is 40 dp plus the fraction
     * progress/100 of the bar width less 37 dp. Example: with 40 dp = 120 px, 37 dp = 111 px and a
     * 1011 px wide bar, progress 50 gives 120 + 450 = 570 px.
     */
    private void updateFilterProgressText(int progress) {
        filterProgressText.setText(String.valueOf(progress));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dpToPx(this, 40f) + (int) ((filterSeekBar.getWidth() - DensityUtils.dpToPx(this, 37f)) * progress / 100f);
        filterProgressText.requestLayout();
    }

    /**
     * Kept invisible; onCreate, onResume and a(byte[]) each hide it.
     */
    private View fillLightView;

    /**
     * Redraws the flash icon for the current index, posted to the UI thread because
     * updateFlashIcon changes views.
     */
    @Override
    public void b() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon(flashIndex);
            }
        });


    }

    /**
     * Back first closes an open filter panel and only finishes the activity when the panel is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
            return;
        }
        finish();
    }

    /**
     * All three volume keys act as a shutter and are reported as handled, so they do not change
     * the volume; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                takePhotoIfReady();
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }


    /**
     * The display orientation for the current facing is set on p before super.onResume runs. After
     * that the temp photo folder is emptied, sensors registered, the fill light view hidden, the
     * preview restarted, the shared bitmap holder cleared, the countdown ring reset and the
     * preview ratio reported if still pending.
     */
    @Override
    protected void onResume() {
        p.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(this, p.isFrontFacing()));
        super.onResume();
        clearTempPhotos(this);
        registerSensors();
        fillLightView.setVisibility(View.INVISIBLE);
        x = false;
        resumed = true;
        restartPreview();

        BitmapHolder.getInstance().clear();
        updateCaptureProgressVisibility();
        logPreviewSizes();
    }

    /**
     * Reports the actual and desired preview aspect ratios, each as height over width, only while
     * the stored flag is true, and then clears the flag. A preview 1440 wide and 1080 high reports
     * "0.75".
     */
    private void logPreviewSizes() {
        boolean needReport = PreviewFlagStore.getFlag(PreviewFlagStore.previewRatioReportKey, true);
        if (needReport) {
            float previewRatio = (float) p.getPreviewHeight() / p.getPreviewWidth();
            float desireRatio = (float) p.getDesiredHeight() / p.getDesiredWidth();
            EventTracker.logPreviewRatio(String.valueOf(previewRatio), String.valueOf(desireRatio));
            PreviewFlagStore.setFlag(PreviewFlagStore.previewRatioReportKey, false);
        }
    }

    /**
     * The ring is shown and reset to zero for any countdown setting, and removed from layout with
     * GONE when no countdown is set.
     */
    private void updateCaptureProgressVisibility() {
        boolean timerNone = timeState == EnumState.TimeState.TIME_NONE;
        if (!timerNone) {
            captureProgressBar.setVisibility(View.VISIBLE);
            captureProgressBar.setProgress(0);
        } else {
            captureProgressBar.setVisibility(View.GONE);
        }
    }

    //更新闪光灯模式以及其相应的背景图片
    private void updateFlashIcon(int index) {
        // Looks up the mode at index in the flash list, sets it on p and shows the matching icon,
        // using white icons unless the ratio is one-to-one. An empty list disables the button with
        // an off icon, an index past the end returns without any change, and torch mode shares the
        // flash-on icon.
        int flashDrawable = R.drawable.btn_flashon;
        int flashOffDr = R.drawable.btn_flashoff_white;
        ArrayList<String> flashLightList = p.getFlashLightList();
        boolean darkTheme = p.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;

        if (flashLightList.size() == 0) {
            flashButton.setClickable(false);
            flashButton.setImageResource(darkTheme ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff);
            return;
        }
        if (index >= flashLightList.size()) return;
        flashButton.setClickable(true);
        if (flashLightList.get(index).equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            flashButton.setImageResource(darkTheme ? R.drawable.btn_flashauto_white : R.drawable.btn_flashauto);
            p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_AUTO);
        }
        if (flashLightList.get(index).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            flashButton.setImageResource(darkTheme ? flashOffDr : R.drawable.btn_flashoff);
            p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flashLightList.get(index).equals(Camera.Parameters.FLASH_MODE_ON)) {
            flashButton.setImageResource(darkTheme ? R.drawable.btn_flashon_white : flashDrawable);
            p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_ON);
        }
        if (flashLightList.get(index).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            flashButton.setImageResource(darkTheme ? R.drawable.btn_flashon_white : flashDrawable);
            p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_TORCH);
        }

    }


    /**
     * With no countdown the shutter fires at once. With TIME_1, TIME_2 or TIME_5, the first tap
     * creates and starts a CountdownController and later taps pause or resume it, until
     * CaptureHandler message 0 or 2 clears countdownTask.
     */
    private void handleCaptureClick() {
        Log.i(logTag, "onCaptureClick: ");
        switch (timeState) {
            case TIME_NONE:
                takePhotoIfReady();
                break;

            case TIME_1:
            case TIME_5:
            case TIME_2:
                if (countdownTask == null) {
                    startCountdown();
                } else if (countdownTask.isPaused()) {
                    countdownTask.resume();
                } else {
                    countdownTask.pause();
                }
                break;
        }
    }


    /**
     * Ignored while p reports a photo in progress, so repeated shutter presses do not queue
     * captures. The tip view animates out, the wait image starts blinking until a(byte[]) stops
     * it, and then p.takePhoto() is called.
     */
    public void takePhotoIfReady() {
        if (!p.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    animateView(takePicTipView, R.anim.anim_takepic_tip, false);
                }
            });

            startCaptureBlink();
            p.takePhoto();
        }
    }

    /**
     * Receives the captured image bytes. It stops the blink, sends message 2 so the countdown and
     * capture state are cleared, covers the screen with the no-touch overlay and stops the
     * preview. The bitmap is then prepared on the executor and the editor opened back on the UI
     * thread; onResume restarts the preview later.
     */
    @Override
    public void a(final byte[] data) {

        runOnUiThread(new Runnable() {
            public void run() {
                stopCaptureBlink();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });

        captureCount++;
        captureHandler.sendEmptyMessage(2);


        noTouchContainer.setVisibility(View.VISIBLE);
        p.stopPreview();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // maxSize bounds both sides when decoding and bounds the longer side again after
                // rotation.
                int maxSize = ImageSourceFactory.getMaxSize(1);

                Bitmap realImage = BitmapScaler.decode(data, data, maxSize, maxSize);

                // Rotates by the angle OrientationHelper gives for the current facing; for the
                // front camera the image is also mirrored horizontally after the rotation.
                Matrix matrix = new Matrix();
                matrix.postRotate(OrientationHelper.getRotation(p.isFrontFacing()));
                if (p.isFrontFacing()) {
                    matrix.postScale(-1f, 1f);
                }
                realImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);
                int imageW = realImage.getWidth();
                int imageH = realImage.getHeight();
                if (realImage != null) {
                    // If the longer side exceeds maxSize, that side is set to maxSize and the
                    // other follows from the aspect ratio. Example: 3000 wide by 4000 high with
                    // maxSize 2048 has ratio 0.75, so the height becomes 2048 and the width 1536.
                    if (Math.max(realImage.getWidth(), realImage.getHeight()) > maxSize) {
                        float imageRatio = (float) realImage.getWidth() / realImage.getHeight();
                        if (imageRatio > 1) {
                            imageW = imageW > maxSize ? maxSize : imageW;
                            imageH = (int) (imageW / imageRatio);
                        } else {
                            imageH = imageH > maxSize ? maxSize : imageH;
                            imageW = (int) (imageH * imageRatio);
                        }
                    }
                }

                // Both sides are made even by dropping one pixel from any odd side before the
                // final scale, so 1537 by 2049 becomes 1536 by 2048.
                if (imageW % 2 != 0 || imageH % 2 != 0) {
                    imageW = imageW % 2 != 0 ? imageW - 1 : imageW;
                    imageH = imageH % 2 != 0 ? imageH - 1 : imageH;
                }
                realImage = Bitmap.createScaledBitmap(realImage, imageW, imageH, true);

                Log.i(logTag, "realImage.width:+" + realImage.getWidth() + " height:" + realImage.getHeight());
                // REAL IMAGE CROPPING
                if (p.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    // In one-to-one mode the centre square is kept: its side is the shorter
                    // dimension and its offset is half the difference along the longer one.
                    // Example: 1536 by 2048 gives a 1536 square starting at y = 256.
                    int croppedWidth = imageW > imageH ? imageH : imageW;
                    int croppedHeight = imageW > imageH ? imageH : imageW;
                    int startX = imageW > imageH ? (imageW - imageH) / 2 : 0;
                    int startY = imageW > imageH ? 0 : (imageH - imageW) / 2;
                    realImage = Bitmap.createBitmap(realImage, startX, startY, croppedWidth, croppedHeight);
                }

                // The bitmap is handed to BitmapHolder with the origin.jpg path; camera shots pass
                // no URI to the editor.
                String path = PathHelper.getFilePath(InstaCameraApplication.appContext, "origin.jpg");
                BitmapHolder.getInstance().saveBitmap(realImage, path, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logCameraEvent();
                        startPhotoEdit(false, null);
                    }
                });
            }
        });
    }

    private void logCameraEvent() {
        EventTracker.logEvent("Camera");
    }

    /**
     * Deletes the entries directly inside the camera_photo_temp folder under ImageFileSaver's temp
     * dir while keeping the folder. Any exception goes to Crashlytics instead of being thrown, so
     * onResume carries on.
     */
    private static void clearTempPhotos(Context context) {
        try {
            File dir = new File(ImageFileSaver.getTempDir() + "/camera_photo_temp");
            if (dir.exists() && dir.isDirectory()) {

                String[] children = dir.list();
                for (int index = 0; index < children.length; ++index) {
                    File file = new File(dir, children[index]);
                    file.delete();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Cached pool that runs the decode, rotate and crop work of a(byte[]) off the UI thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * Counts captures since the editor was last opened; startPhotoEdit sets it back to zero.
     */
    private int captureCount = 0;
    /**
     * Main-thread handler used to open the filter panel 300 ms after the layout is set.
     */
    private Handler uiHandler = new Handler();

    /**
     * Sizes the preview container and the bars once, on the first global layout after p reports a
     * non-zero preview size; until then each layout pass returns early and the listener stays
     * attached.
     */
    private void setupLayoutListener() {

        captureBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (p.getPreviewHeight() == 0 || p.getPreviewWidth() == 0) return;
                int h = getResources().getDisplayMetrics().heightPixels;
                int w = getResources().getDisplayMetrics().widthPixels;
                // The default capture bar height scales 130 dp by screen width over 320 dp.
                // Example: w 1080 with 320 dp = 960 px and 130 dp = 390 px gives 438 px, leaving
                // 1482 px for the preview on a 1920 px high screen.
                int defaultCaptureH = (int) ((float) w / DensityUtils.dpToPx(ActivityCameraNew.this, 320f) * DensityUtils.dpToPx(ActivityCameraNew.this, 130f));
                int defaultPreviewH = h - defaultCaptureH;
                int previewW = p.getPreviewWidth();
                int previewH = p.getPreviewHeight();

                int captureBarH;
                int previewContainerW;
                float areaRatio, frameRatio;
                areaRatio = (float) w / defaultPreviewH;
                frameRatio = (float) previewH / previewW;
                // If the screen area is narrower than the preview frame, the preview takes the
                // full width, its height follows the frame and the bar fills the rest: a preview
                // 1440 wide and 1080 high (0.729 < 0.75) gets height 1440 and a 480 px bar.
                // Otherwise the height stays and the width shrinks, so 1920 by 1080 gives 1482 *
                // 1080 / 1920 = 833 px.
                if (areaRatio < frameRatio) {
                    defaultPreviewH = (int) ((float) w * previewW / previewH);
                    previewContainerW = w;
                    captureBarH = h - defaultPreviewH;
                } else {
                    previewContainerW = (int) ((float) defaultPreviewH * previewH / previewW);
                    captureBarH = defaultCaptureH;
                }
                Log.v(logTag, logTag
                        + " takingBarH:" + captureBarH
                        + " MIN takingBarH:" + defaultCaptureH);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                fl.leftMargin = 0;

                fl.height = defaultPreviewH;
                fl.width = previewContainerW;
                fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                previewContainer.setLayoutParams(fl);


                o = defaultPreviewH;
                n = previewContainerW;
                p.setSurfaceContainerSize(n, o);

                // capture bar H
                fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                fl.leftMargin = 0;
                fl.bottomMargin = 0;
                fl.height = captureBarH;
                fl.width = w;
                fl.gravity = Gravity.BOTTOM;
                captureBar.setLayoutParams(fl);

                // bottom action bar takes the capture bar's height at the bottom
                FrameLayout.LayoutParams actionBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                actionBarParams.bottomMargin = 0;
                actionBarParams.height = captureBarH;
                actionBarParams.width = w;
                actionBarParams.gravity = Gravity.BOTTOM;
                bottomActionBar.setLayoutParams(actionBarParams);

                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                flp.leftMargin = 0;
                // A negative top margin equal to the panel height parks the filter panel just
                // above the top edge; opening it adds the height back.
                flp.topMargin = 0 - flp.height;
                flp.width = w;
                flp.gravity = Gravity.TOP;
                filterContainer.setLayoutParams(flp);

                FrameLayout.LayoutParams sFlp = (FrameLayout.LayoutParams) filterSeekBar.getLayoutParams();
                // The strength bar sits 10 dp above the capture bar, and its number label 45 dp
                // above it.
                sFlp.bottomMargin = DensityUtils.dpToPx(ActivityCameraNew.this, 10f) + captureBarH;
                sFlp.gravity = Gravity.BOTTOM;
                filterSeekBar.setLayoutParams(sFlp);

                FrameLayout.LayoutParams tFlp = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
                tFlp.bottomMargin = captureBarH + DensityUtils.dpToPx(ActivityCameraNew.this, 45f);
                tFlp.gravity = Gravity.BOTTOM;
                filterProgressText.setLayoutParams(tFlp);

                // The panel is opened from a post delayed by 300 ms rather than inline.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFilterPanel();
                    }
                }, 300);

                layoutButtons(w);

                q.sendMessage(q.obtainMessage(2));

                takePicTipView.bringToFront();

                // The listener removes itself once it has run, using the API 16 method where
                // available and the older name below that level.
                if (Build.VERSION.SDK_INT >= 16)
                    captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * Spreads four slots of the back button's width evenly across the screen and puts the frame
     * and flash buttons in the second and third. Example: width 1080 and 120 px buttons give
     * padding (1080 - 480) / 3 = 200, so left margins of 320 and 640.
     */
    private void layoutButtons(int screenWidth) {
        int btnDefaultWidth = backButton.getWidth();
        int padding = (screenWidth - 4 * btnDefaultWidth) / 3;
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) frameButton.getLayoutParams();
        fl.leftMargin = btnDefaultWidth + padding;
        fl.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        frameButton.requestLayout();

        fl = (FrameLayout.LayoutParams) flashButton.getLayoutParams();
        fl.leftMargin = 2 * btnDefaultWidth + 2 * padding;
        fl.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        flashButton.requestLayout();
    }

    /**
     * Opens the filter panel without animation and ends where the show animation ends: panel moved
     * down by its height, action bar shortened by the same amount and the capture button scaled to
     * 0.8.
     */
    private void showFilterPanel() {
        filterContainer.setVisibility(View.VISIBLE);
        int top = filterContainer.getTop();
        int originActionBarH = bottomActionBar.getHeight();
        int filterPanelHeight = filterContainer.getHeight();
        FrameLayout.LayoutParams filterPanelLp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
        filterPanelLp.topMargin = top + filterPanelHeight;
        filterContainer.requestLayout();

        FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
        actionBarLp.height = originActionBarH - filterPanelHeight;
        actionBarLp.gravity = Gravity.BOTTOM;
        bottomActionBar.requestLayout();

        float scale = 1f - 0.2f * filterPanelHeight / filterPanelHeight;
        captureButton.setScaleX(scale);
        captureButton.setScaleY(scale);
    }

    /**
     * Fades the strength bar over 300 ms; the bar is made visible before a fade-in so the fade can
     * be seen, and hidden only when a fade-out ends.
     */
    private void fadeFilterSeekBar(boolean show) {
        if (show) {
            filterSeekBar.setVisibility(View.VISIBLE);
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterSeekBar, "alpha", show ? 0f : 1f, show ? 1f : 0f);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    filterSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Set while the panel animates so a second call is ignored; the show path clears it at once,
     * and the hide path clears it only when its animation ends.
     */
    private boolean animatingFilterPanel = false;

    /**
     * Animates dy from 0 to the panel height over 300 ms, reading the start top, bar height and
     * panel height once. Showing moves the panel down by dy, shortens the action bar by dy,
     * shrinks the capture button from 1 to 0.8 and fades the strength bar in; hiding does the
     * reverse. Example: height 200 and dy 100 give a scale of 0.9 either way.
     */
    private void animateFilterPanel(final boolean show) {
        if (animatingFilterPanel) {
            return;
        }

        final int top = filterContainer.getTop();
        final int originActionBarH = bottomActionBar.getHeight();
        final int filterPanelHeight = filterContainer.getHeight();

        animatingFilterPanel = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, filterPanelHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dy = (int) animation.getAnimatedValue();
                if (show) {
                    FrameLayout.LayoutParams filterPanelLp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    filterPanelLp.topMargin = top + dy;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    actionBarLp.height = originActionBarH - dy;
                    actionBarLp.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();

                    float scale = 1f - dy * 0.2f / filterPanelHeight;
                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);
                    filterSeekBar.setAlpha((float) dy / filterPanelHeight);

                } else {
                    FrameLayout.LayoutParams filterPanelLp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    filterPanelLp.topMargin = top - dy;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    actionBarLp.height = originActionBarH + dy;
                    actionBarLp.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();

                    float scale = 0.8f + dy * 0.2f / filterPanelHeight;

                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);
                    filterSeekBar.setAlpha(1 - (float) dy / filterPanelHeight);

                    Log.v("FilterDebug", " ---- scale:" + scale);
                }

            }
        });
        // Hiding marks the panel and the strength bar invisible only when the animation ends, so
        // both stay on screen while they slide and fade.
        if (!show) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterContainer.setVisibility(View.INVISIBLE);
                    filterSeekBar.setVisibility(View.INVISIBLE);
                    animatingFilterPanel = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animatingFilterPanel = false;
            filterContainer.setVisibility(View.VISIBLE);
        }

        animator.start();
    }

    /**
     * Starts the Flurry session with crash capture and location reporting off and a 90 second
     * session continuation; onStop ends it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setContinueSessionMillis(90000);
        FlurryAgent.logEvent("userActive");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }


    /**
     * Recursively deletes a file or directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                // Children are deleted first, since File.delete removes a directory only once it
                // is empty.
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; i < files.length; ++i) {
                    deleteRecursive(files[i]);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Failed recording: the timer is stopped, and a partial file, where a path was set, is deleted
     * and rescanned so the media store drops it.
     */
    @Override
    protected void d() {
        resetRecording();
        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        if (recordPath != null) {
            deleteRecursive(new File(recordPath));
            ImageFileSaver.scanFile(recordPath, this);
        }
        r = true;
    }

    @Override
    public void a(int screenOrientation) {

    }


    @Override
    public void a(boolean isOpenFailed) {


    }

    /**
     * Opens the editor with the filter id, strength and orientation code, plus the image URI for
     * gallery picks and a flag saying whether the image came from the camera. Only camera shots
     * log a filter-selected event. Afterwards the capture count resets and the no-touch overlay is
     * hidden; any exception is printed and sent to Crashlytics.
     */
    private void startPhotoEdit(boolean isPickPhoto, Uri photoPath) {
        try {
            if (!isPickPhoto) {
                logFilterEvent(false, filterName);
            }
            Intent intent = new Intent(this, ProEditAdjustActivity.class);
            intent.putExtra(ProEditAdjustActivity.selectedFilterIdExtraKey, selectedInfoId);
            intent.putExtra(ProEditAdjustActivity.selectedFilterLevelExtraKey, filterLevel);
            intent.putExtra("ori", orientation);
            if (photoPath != null) {
                intent.putExtra(ProEditAdjustActivity.imageUriExtraKey, photoPath.toString());
            }
            intent.putExtra(ProEditAdjustActivity.fromCameraExtraKey, !isPickPhoto);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
            System.gc();
            captureCount = 0;
            noTouchContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Restarts the preview and clears the taking-photo flag so takePhotoIfReady accepts a new
     * shot; does nothing while p has no camera.
     */
    private void restartPreview() {
        if (p.getCamera() != null) {
            p.getCamera().startPreview();
            p.setIsTakingPhoto(false);
        }
    }

    /**
     * Pulses the filter name: over 300 ms it grows from scale 1 to 1.2 while fading in, then fades
     * out over another 300 ms and is set invisible. A new call clears any running view animation
     * and starts again.
     */
    private void showFilterName(String name) {
        filterNameText.clearAnimation();
        filterNameText.setText(name);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(filterNameText, "anim", 0.0f,
                1.0f).setDuration(300);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleValue = (Float) animation.getAnimatedValue();
                filterNameText.setScaleX(1.0f + scaleValue * 0.2f);
                filterNameText.setScaleY(1.0f + scaleValue * 0.2f);
                filterNameText.setAlpha(scaleValue);
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(filterNameText, "alpha", 1.0f,
                        0.0f).setDuration(300);

                animator2.addListener(new AnimatorListenerAdapter() {


                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterNameText.setVisibility(View.INVISIBLE);
                    }

                });

                animator2.start();

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterNameText.setVisibility(View.VISIBLE);
            }

        });

        animator1.start();
    }


    /**
     * Null when no countdown runs; startCountdown sets it and captureHandler messages 0 and 2
     * clear it, which decides whether a shutter tap starts, pauses or resumes a countdown.
     */
    private CountdownController countdownTask = null;

    /**
     * Creates and starts a CountdownController for the current time state that reports to
     * captureHandler; its finish listener does nothing.
     */
    private void startCountdown() {

        countdownTask = new CountdownController(this, timeState, captureHandler, new CountdownController.Listener() {
            @Override
            public void onFinish() {

            }
        });
        countdownTask.start();
    }

    /**
     * Dispatches by view id: back finishes, the shutter goes through handleCaptureClick, gallery
     * opens the single-photo picker with pickPhotoRequestCode, frame toggles the ratio and filter
     * toggles the panel.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    FlurryAgent.logEvent("ActivityCamera_Back");
                    break;
                case R.id.btn_capture:
                    handleCaptureClick();
                    FlurryAgent.logEvent("ActivityCamera_BtnShotClicked");
                    break;
                case R.id.btn_gallery:
                    FlurryAgent.logEvent("ActivityCamera_PhotoSelectorClicked");
                    Intent intent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    startActivityForResult(intent, pickPhotoRequestCode);
                    break;
                case R.id.btn_frame:
                    togglePreviewRatio();
                    break;
                case R.id.btn_filter:
                    animateFilterPanel(filterContainer.getVisibility() != View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Window size for smoothAngle; with 1 each reading is used as it is, only rounded to whole
     * degrees.
     */
    int sampleCount = 1;  //number of sample taken to calculate average
    private float[] pitchHistory = new float[sampleCount];
    private float[] rollHistory = new float[sampleCount];
    private float averagePitch = 0;
    private float averageRoll = 0;

    /**
     * Latest accelerometer and magnetometer arrays; the rotation matrix is built only once both
     * have arrived.
     */
    float[] gravityValues;
    float[] inclinationMatrix = new float[9];
    float[] rotationMatrix = new float[9];
    float[] geomagneticValues = new float[3];
    float[] orientationAngles = new float[3];
    SensorEventListener motionListener;
    SensorEventListener rotationVectorListener;

    /**
     * Converts the angle from radians to whole degrees, shifts the history window left by one,
     * stores the new value last and returns the window's mean. Example with a window of 3: history
     * 10, 20, 30 and a new 40 becomes 20, 30, 40 and returns 30.
     */
    private float smoothAngle(float angle, float[] history) {
        float sum = 0;
        float average = Math.round(Math.toDegrees(angle));
        for (int i = 1; i < sampleCount; i++) {
            history[i - 1] = history[i];
            sum += history[i];
        }
        history[sampleCount - 1] = average;
        sum += average;
        average = sum / sampleCount;

        return average;
    }

    /**
     * Picks an orientation code from averaged pitch and roll in degrees, favouring the current
     * landscape side: while left or right, it stays landscape as long as roll is strictly between
     * -30 and 30, choosing the side by the sign of pitch. Otherwise pitch of 30 or more either way
     * gives right or left, and smaller pitch gives upside down for positive roll and portrait for
     * the rest. Example: from portrait, pitch -40 gives left; from left, pitch 10 with roll 20
     * gives right.
     */
    private int computeOrientation() {

        int newOrientation = orientation;

        if ((orientation == orientationLeft || orientation == orientationRight) && (averageRoll > -30) && (averageRoll < 30)) {
            if (averagePitch > 0) {
                newOrientation = orientationRight;
            } else {
                newOrientation = orientationLeft;
            }
        } else {
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    newOrientation = orientationRight;
                } else {
                    newOrientation = orientationLeft;
                }
            } else {
                if (averageRoll > 0) {
                    newOrientation = orientationUpsideDown;
                } else {
                    newOrientation = orientationPortrait;
                }

            }
        }
        return newOrientation;
    }

    /**
     * Removes the listener from each sensor it may be registered on, skipping any listener or
     * sensor that is null, such as on a device without a magnetometer.
     */
    private void unregisterSensors() {
        if (rotationVectorListener != null && rotationVectorSensor != null) {
            sensorManager.unregisterListener(rotationVectorListener, rotationVectorSensor);
        }
        if (motionListener != null && accelerometer != null) {
            sensorManager.unregisterListener(motionListener, accelerometer);
        }
        if (motionListener != null && magnetometer != null) {
            sensorManager.unregisterListener(motionListener, magnetometer);
        }
    }

    /**
     * Looks up the accelerometer and magnetometer and registers one shared listener at the UI
     * delay rate on each that exists. Each event updates the matching array; once both are present
     * it builds the rotation matrix, takes pitch and roll from getOrientation at indices 1 and 2
     * in radians, smooths them and updates orientation.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensorManager != null) {
            //listener for accelerometer and magnetometer
            motionListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        gravityValues = event.values;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagneticValues = event.values;
                    }

                    if ((gravityValues != null) && (geomagneticValues != null)) {
                        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, geomagneticValues);

                        // When getRotationMatrix reports failure, orientation keeps its previous
                        // value.
                        if (success) {

                            SensorManager.getOrientation(rotationMatrix, orientationAngles);

                            averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                            averageRoll = smoothAngle(orientationAngles[2], rollHistory);

                            orientation = computeOrientation();
                            Log.e(logTag, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll + ", orientation = " + orientation);

                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(logTag, "accuracy = " + accuracy);
                }
            };

            if (accelerometer != null) {
                sensorManager.registerListener(motionListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }

            if (magnetometer != null) {
                sensorManager.registerListener(motionListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void refreshElapsedText() {
        String timeStr = formatTime(elapsedSeconds);
    }

    /**
     * Cancels and drops the timer and its task, skipping either if null, then zeroes the elapsed
     * seconds and refreshes the text.
     */
    private void resetRecording() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        elapsedSeconds = 0;
        refreshElapsedText();
    }

    /**
     * Formats seconds as two-digit minutes and seconds, capping at 3599. Example: 75 gives
     * "01:15", and 4000 is capped to 3599 and gives "59:59".
     */
    private String formatTime(int seconds) {
        String prefix, suffix;

        if (seconds > 3599) {
            seconds = 3599;
        }
        int minute = seconds / 60;
        int second = seconds % 60;

        if (minute < 10) {
            prefix = "0" + String.format("%d", minute);
        } else {
            prefix = String.format("%d", minute);
        }
        if (second < 10) {
            suffix = "0" + String.format("%d", second);
        } else {
            suffix = String.format("%d", second);
        }
        return prefix + ":" + suffix;
    }

    private int elapsedSeconds = 0;

    private long lastTimestamp = 0;

    /**
     * Runs on the Timer thread, so it only bumps the counter and posts message 1 to timerHandler
     * for the text refresh.
     */
    class ElapsedTimerTask extends TimerTask {
        ActivityCameraNew activity;

        @Override
        public void run() {
            activity.elapsedSeconds++;
            activity.timerHandler.sendEmptyMessage(1);
        }
    }

    public class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshElapsedText();
                    break;
            }
        }
    }

    /**
     * Shows the wait image and blinks it between full and 30% opacity every 100 ms, reversing and
     * repeating until stopCaptureBlink clears the animation.
     */
    private void startCaptureBlink() {
        waitPhotoImage.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        waitPhotoImage.startAnimation(alphaAnimation);
    }

    private void stopCaptureBlink() {
        waitPhotoImage.setVisibility(View.INVISIBLE);
        waitPhotoImage.clearAnimation();
    }

    /**
     * Logs the message and exception to the trackers, then runs CameraErrorHandler on the UI
     * thread, where any exception it throws is logged instead of propagated.
     */
    @Override
    public void a(String message, Exception exception) {
        EventTracker.logError(message);
        Crashlytics.logException(exception);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    CameraErrorHandler.handle(ActivityCameraNew.this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

    }

    /**
     * Passes false to p.setIsSwitchCamera whenever this callback fires.
     */
    @Override
    public void e() {
        p.setIsSwitchCamera(false);
    }

    /**
     * Advances the flash index and wraps it by the list size, so index 2 in a three-mode list goes
     * to 0; an empty list leaves the index as it is.
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<String> list = p.getFlashLightList();
            if (list.size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % p.getFlashLightList().size();
                updateFlashIcon(flashIndex);
                FlurryAgent.logEvent("ActivityCamera_BtnFlash");
            }
        }
    };

    /**
     * The display orientation is computed for the opposite of the current facing before i() runs;
     * afterwards the taking-photo flag is cleared and the flash icon redrawn with the kept index.
     */
    private View.OnClickListener switchCameraListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.logEvent("ActivityCamera_BtnSwitch");
            p.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(ActivityCameraNew.this, !p.isFrontFacing()));
            i();
            p.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };

    /**
     * Only successful results for pickPhotoRequestCode are handled: missing data shows a not-found
     * toast, a null URI is ignored and any other URI goes to the editor as a picked photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode != pickPhotoRequestCode) {
                return;
            }
            if (data == null) {
                ToastUtils.showToast(this, this.getResources().getString(R.string.photoPickerNotFoundText1));
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    EventTracker.logEvent("PickPhoto");
                    startPhotoEdit(true, uri);
                }

            }
        }
    }

    /**
     * Sends the filter name to Flurry and Answers under the click event name when clicked is true
     * and under the selected event name otherwise; exceptions are printed and swallowed so logging
     * cannot stop a capture or filter change.
     */
    private void logFilterEvent(boolean clicked, String filterName) {
        try {
            HashMap<String, String> filterFlurryParams = new HashMap<>();
            filterFlurryParams.put("Filter", filterName);
            FlurryAgent.logEvent(clicked ? "Filter_Cam_Click" : "Filter_Cam_Selected", filterFlurryParams);
            Log.v(logTag, clicked ? "Filter_Cam_Click" : "Filter_Cam_Selected" + filterName);

            Answers.getInstance().logCustom(new CustomEvent(clicked ? "Filter_Cam_Click" : "Filter_Cam_Selected")
                    .putCustomAttribute("Filter", filterName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Drives countdown captures by message code. 0 clears countdownTask and marks capturing; 1
     * advances the ring by one, wraps it to zero at its maximum and hides the camera switch; 2
     * clears the countdown and the capturing flag. 3 restarts the countdown while capturing and,
     * having no break, also runs 4, which shows the switch button.
     */
    public class CaptureHandler extends Handler {
        /**
         * True from message 0 until message 2; message 3 restarts a countdown only while it is
         * true.
         */
        public boolean isCapturing = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    countdownTask = null;
                    isCapturing = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateCaptureProgressVisibility();
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case 1:
                    int progress = captureProgressBar.getProgress();
                    captureProgressBar.setProgress(++progress);
                    if (progress == captureProgressBar.getMaxProgress()) {
                        captureProgressBar.setProgress(0);
                    }
                    switchCameraButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    countdownTask = null;
                    isCapturing = false;
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (isCapturing) {
                        startCountdown();
                    }
                case 4:
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
