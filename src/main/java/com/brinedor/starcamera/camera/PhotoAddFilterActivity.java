/*
 * Shows one or more photos arranged in a template's slots, lets the user apply a filter from a
 * list by tapping or by a horizontal fling, sets the filter's strength as the alpha of the top
 * preview layers, and saves a capture of the preview to a file. Photos arrive in one of two ways:
 * as bitmaps from the selected-photo holder together with a template id, or as album URIs that
 * ImageLoader loads before processCallback continues, with the template then chosen by the first
 * photo's aspect ratio. Both paths run layoutPreview and then a posted processImages, which fills
 * processedBitmaps with mutable copies behind the loading dialog. Filter taps reach applyFilter
 * only while the processing flag is false and processedBitmaps is non-empty; that method filters
 * fresh copies and pushes them into composeView and then fadeComposeView. originalView,
 * beautyView, composeView and fadeComposeView share one layout, so a press that hides the upper
 * three shows the unfiltered photos underneath.
 */
package com.brinedor.starcamera.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.FullscreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionConstants;
import unnamed.DensityUtils;
import unnamed.EventTracker;
import unnamed.FilterApplier;
import unnamed.FilterEngineFactory;
import unnamed.FilterItem;
import unnamed.FilterListProvider;
import unnamed.FilterParams;
import unnamed.ImageFileSaver;
import unnamed.ImageLoader;
import unnamed.ImageSourceFactory;
import unnamed.LoadingDialog;
import unnamed.PreferenceStore;
import unnamed.PreviewLayoutInfo;
import unnamed.PromptManager;
import unnamed.SelectedPhotoManager;
import unnamed.TemplateGroup;
import unnamed.TemplateManager;
import unnamed.TemplateSlot;
import unnamed.ToastUtils;

import wantu.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class PhotoAddFilterActivity extends FullscreenActivity {
    /**
     * Read from the "TEMPLATE_ID" extra and used only on the camera path to look up templateInfo.
     */
    private int templateId;

    /**
     * Holds the slot shapes and aspect ratio; on the album path layoutPreview replaces it with the
     * template matching the first photo's ratio, and applyFilter compares its slot count to the
     * number of filtered bitmaps.
     */
    private TemplateGroup templateInfo;

    /**
     * Source photos: on the camera path this becomes the selected-photo holder's list, on the
     * album path this initial list is cleared and refilled with the loader's first bitmap.
     */
    private ArrayList<Bitmap> originalBitmaps = new ArrayList<Bitmap>();
    /**
     * Mutable ARGB_8888 copies of originalBitmaps, appended by processImages; while empty,
     * applyFilter does nothing, and the "original" filter displays these directly.
     */
    private ArrayList<Bitmap> processedBitmaps = new ArrayList<Bitmap>();
    /**
     * Rebuilt from scratch on every non-original filter run, one filtered copy per entry of
     * processedBitmaps.
     */
    private ArrayList<Bitmap> filteredBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> secondaryBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> extraBitmaps = new ArrayList<Bitmap>();

    private boolean fromAlbum = false;

    /**
     * 10000 means no filter was requested by the caller; any other id makes processImages
     * preselect that item once the copies are ready.
     */
    private int filterInfoId = 10000;
    private int groupInfoId = 100;
    /**
     * softenEnabled only decides the starting softLevel (0.6 or 0); blurEnabled and cornerEnabled
     * are only read by trackFilterStats, which reports them as "true" or "false".
     */
    private boolean softenEnabled = true;
    private boolean slimFaceEnabled = true;
    private boolean blurEnabled = false;
    private boolean cornerEnabled = false;

    private GestureDetector gestureDetector;

    private FrameLayout filterPanel;
    private FilterListView filterListView;

    private FrameLayout filterImageContainer;

    private FrameLayout imageAreaLayout;
    private Button backButton;
    private Button saveButton;
    private Button filterButton;
    private Button randomButton;

    private TRoundImageViewLayout originalView;
    private TRoundImageViewLayout beautyView;
    private TRoundImageViewLayout composeView;
    private LoadingDialog loadingDialog;

    private FrameLayout filterCloseButton;

    private View touchView;
    private ImageView watermarkView;
    private TextView filterNameView;

    private SeekBar filterSeekBar;

    private TextView softLevelView;
    private TextView softTagView;
    private RelativeLayout softLevelLayout;

    private SeekBar softenSeekBar;

    private FrameLayout filterSeekLayout;
    private FrameLayout softSeekLayout;

    private FrameLayout randomTipLayout;
    private FrameLayout flipTipLayout;
    private TRoundImageViewLayout fadeComposeView;

    /**
     * Flipped by the camera item in the filter list and forced to false by hideFilterPanel;
     * decides whether the seek bar layouts are shown.
     */
    private boolean filterPanelVisible = false;

    /**
     * Filter strength from 0 to 1, taken as seek bar progress / 100; it becomes the alpha of
     * composeView and fadeComposeView and the end value of fadeView.
     */
    private float filterLevel = 1f;
    /**
     * Softening level from 0 to 1, written from the soften seek bar as progress / 100.
     */
    private float softLevel = 0f;
    private String currentFilterName;
    private int filterId;

    private BroadcastReceiver shareReceiver = null;

    /**
     * True from showProcessingDialog until hideProcessingDialog; while set, applyFilter and the
     * random button ignore input.
     */
    private boolean processing = false;
    /**
     * Assigned true in onCreate before the visibility check on watermarkView.
     */
    private boolean watermarkEnabled = false;

    private ImageLoader imageProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.brinedor.palette.nara.R.layout.activity_photo_add_filter);
        Intent intent = getIntent();
        // Reset before reading extras so that a missing intent leaves the id at 0.
        templateId = 0;
        if (intent != null) {
            templateId = intent.getIntExtra("TEMPLATE_ID", 0);
            fromAlbum = intent.getBooleanExtra("PHOTO_FROM_ALBUM", false);
            filterInfoId = intent.getIntExtra("FILTERINFO_ID", 10000);
            groupInfoId = intent.getIntExtra("GROUPINFO_ID", 100);
            softenEnabled = intent.getBooleanExtra("SOFTEN_ENABLE", true);
            slimFaceEnabled = intent.getBooleanExtra("SLIMFACE_ENABLE", true);
        }

        // The soften seek bar's callbacks overwrite this starting level once the user drags it.
        if (softenEnabled) {
            softLevel = 0.6f;
        } else {
            softLevel = 0.0f;
        }

        filterNameView = (TextView) findViewById(com.brinedor.palette.nara.R.id.tv_filtername);
        // Shadow radius 5 px, offset 3 px right and 2 px down, so the filter name stays readable
        // over light photos.
        filterNameView.setShadowLayer(5f, 3f, 2f, getResources().getColor(com.brinedor.palette.nara.R.color.shadow_gray));

        filterNameView.setVisibility(View.INVISIBLE);

        softLevelLayout = (RelativeLayout) findViewById(com.brinedor.palette.nara.R.id.ly_soft_level);
        softLevelView = (TextView) findViewById(com.brinedor.palette.nara.R.id.tv_soft_level);
        softTagView = (TextView) findViewById(com.brinedor.palette.nara.R.id.tv_soft_tag);
        softLevelLayout.setVisibility(View.INVISIBLE);

        // Set before the watermark view is looked up, so the check below leaves the watermark
        // visible.
        watermarkEnabled = true;

        filterPanel = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.ly_filter);
        filterImageContainer = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.filterimagecontainer);
        filterPanel.setVisibility(View.INVISIBLE);

        filterListView = (FilterListView) findViewById(com.brinedor.palette.nara.R.id.listview_filter);
        imageAreaLayout = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.ly_imgae_area);

        backButton = (Button) findViewById(com.brinedor.palette.nara.R.id.btn_back);
        saveButton = (Button) findViewById(com.brinedor.palette.nara.R.id.btn_save);
        filterButton = (Button) findViewById(com.brinedor.palette.nara.R.id.btn_filter);
        randomButton = (Button) findViewById(com.brinedor.palette.nara.R.id.btn_random);
        filterCloseButton = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.btn_filterclose);

        filterSeekBar = (SeekBar) findViewById(com.brinedor.palette.nara.R.id.filter_seekbar);
        softenSeekBar = (SeekBar) findViewById(com.brinedor.palette.nara.R.id.sk_soften);

        filterSeekLayout = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.ly_seek_filter);
        softSeekLayout = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.ly_seek_soft);

        filterPanelVisible = false;

        touchView = findViewById(com.brinedor.palette.nara.R.id.view_touch);

        randomTipLayout = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.layout_tip_random);
        flipTipLayout = (FrameLayout) findViewById(com.brinedor.palette.nara.R.id.layout_tip_fliping);

        originalView = (TRoundImageViewLayout) findViewById(com.brinedor.palette.nara.R.id.iv_originalView);
        beautyView = (TRoundImageViewLayout) findViewById(com.brinedor.palette.nara.R.id.iv_beautyview);
        composeView = (TRoundImageViewLayout) findViewById(com.brinedor.palette.nara.R.id.iv_compose);
        fadeComposeView = (TRoundImageViewLayout) findViewById(com.brinedor.palette.nara.R.id.iv_fadecompose);

        watermarkView = (ImageView) findViewById(com.brinedor.palette.nara.R.id.iv_wm);
        if (!watermarkEnabled) {
            watermarkView.setVisibility(View.INVISIBLE);
        }

        // Album path: the URI strings are parsed and handed to ImageLoader, and layout waits for
        // processCallback; when the extra is null nothing is loaded and the preview stays empty.
        if (fromAlbum) {
            List<String> imgUrlList;
            imgUrlList = intent.getStringArrayListExtra("URIS_FROM_ALBUM");
            if (imgUrlList != null) {
                ArrayList<Uri> sourceUrlList = new ArrayList<Uri>();
                for (int i = 0; i < imgUrlList.size(); i++) {
                    sourceUrlList.add(Uri.parse(imgUrlList.get(i)));
                }
                startProcessing(sourceUrlList);
            }

        } else {
            // Camera path: the bitmaps and template are available at once, so layout happens here
            // and the copying is posted to run after it.
            originalBitmaps = SelectedPhotoManager.getInstance().getSelectedBitmaps();
            templateInfo = TemplateManager.getInstance().getTemplate(templateId);
            layoutPreview(originalBitmaps);
            originalView.post(new Runnable() {
                @Override
                public void run() {
                    processImages();
                }
            });
        }
        // Creates gestureDetector, which the touch listener on touchView calls on every event, so
        // this has to run before any touch reaches the screen.
        bindListeners();


        // filterClickListener is a field initialised with the instance, so it already exists when
        // handed to the list here.
        setupFilterList();

    }

    /**
     * Fills the filter list from FilterListProvider and routes every item tap, including the
     * camera button item, to filterClickListener.
     */
    private void setupFilterList() {
        this.filterListView.setAdapter(new FilterAdapter(this, FilterListProvider.getFilterItems()));
        this.filterListView.setCommonListener(filterClickListener);
    }

    /**
     * onDown dismisses both tips, onShowPress hides the three upper preview layers so the
     * unfiltered originalView shows (the touch listener makes them visible again on ACTION_UP),
     * and onFling steps the filter list.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            hideRandomTip();
            hideSlideTip();

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.v("PhotoAddFilterActivity", "onShowPress");
            // All three upper layers must be hidden, because each one covers originalView with the
            // same slot layout.
            beautyView.setVisibility(View.INVISIBLE);
            fadeComposeView.setVisibility(View.INVISIBLE);
            composeView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.v("PhotoAddFilterActivity", "onSingleTapUp");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            float distanceX = x2 - x1;
            float distanceY = y2 - y1;

            // A fling counts only when its horizontal distance exceeds its vertical distance by
            // more than 50 px; for example x 400 to 300 with y moving 20 gives 100 - 20 = 80 > 50,
            // and x1 - x2 = 100 > 50 selects the next item with true.
            if ((Math.abs(distanceX) - Math.abs(distanceY)) > 50.0f && Math.abs(velocityX) > 0.0f) {
                // A right-to-left swipe passes true to nextOneSelected and a left-to-right swipe
                // passes false; a swipe of 50 px or less in x does nothing.
                if (x1 - x2 > 50) {
                    filterListView.nextOneSelected(true);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderRight");
                } else if (x2 - x1 > 50) {
                    filterListView.nextOneSelected(false);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderLeft");
                }
            }
            return false;
        }
    };

    /**
     * Shows the swipe tip only while the "showSlideTip" preference is still true, its default.
     */
    private void showSlideTip() {
        if (flipTipLayout != null && PreferenceStore.getBoolean("showSlideTip", true)) {
            flipTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSlideTip() {
        if (flipTipLayout != null) {
            flipTipLayout.setVisibility(View.INVISIBLE);
        }
        // The flag is stored as false even when the layout is null, so once hidden by a touch or
        // by onDestroy, showSlideTip no longer displays the tip.
        PreferenceStore.putBoolean("showSlideTip", false);
    }

    /**
     * Same pattern as the swipe tip, keyed by the "showRandomTip" preference.
     */
    private void showRandomTip() {
        if (randomTipLayout != null && PreferenceStore.getBoolean("showRandomTip", true)) {
            randomTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideRandomTip() {
        if (randomTipLayout != null) {
            randomTipLayout.setVisibility(View.INVISIBLE);
        }
        PreferenceStore.putBoolean("showRandomTip", false);
    }

    /**
     * Called from onStart, so it runs on every start, with shareReceiver listening for
     * ActionConstants.ACTION_FILTER.
     */
    protected void registerFilterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionConstants.ACTION_FILTER);

        registerReceiver(shareReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.registerFilterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters only a non-null receiver, and hides both tips so their preferences are stored as
     * false before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }

        hideSlideTip();
        hideRandomTip();

        super.onDestroy();
    }

    /**
     * Creates a dialog only when none is held, so repeated calls while one is open leave
     * processing and the dialog unchanged.
     */
    private void showProcessingDialog() {
        if (loadingDialog == null) {
            Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity ShowProcessBar");
            processing = true;
            // Cancelling the dialog goes through hideProcessingDialog so processing is cleared
            // too; otherwise applyFilter would keep ignoring taps after a cancel.
            loadingDialog = LoadingDialog.showLoading(this, "", true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideProcessingDialog();
                }
            }, false);
        }
    }

    /**
     * The processing flag is cleared even when the activity is finishing; the dialog is dismissed
     * and its reference dropped only otherwise, so the next showProcessingDialog creates a new
     * one. A second call in a row finds loadingDialog null and only clears the flag.
     */
    private void hideProcessingDialog() {
        Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity HideProcessBar");
        processing = false;
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Renders a view and its children at the view's own pixel size; a view that has not been laid
     * out (width or height 0) gives null.
     */
    private Bitmap captureView(View view) {
        Bitmap viewBitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            viewBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);
            view.draw(canvas);
        }
        return viewBitmap;

    }


    /**
     * This runs from a post on originalView, so layoutPreview's size changes apply first. Each
     * source bitmap is copied as a mutable ARGB_8888 bitmap into processedBitmaps on
     * a background thread. The processing dialog blocks filter taps until the copy is finished.
     */
    private void processImages() {
        showProcessingDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (originalBitmaps != null) {
                        for (Bitmap bmp : originalBitmaps) {

                            // copy with true returns a mutable ARGB_8888 bitmap, so later
                            // filtering never changes the bitmaps held in originalBitmaps.
                            Bitmap copiedBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            Log.d("PhotoAddFilterActivity", "bmp width:" + copiedBitmap.getWidth() + " height:" + copiedBitmap.getHeight());

                            long operTime = new Date().getTime();
                            Log.d("PhotoAddFilterActivity", "operation PreProcess time:" + String.valueOf(operTime));
                            Log.d("PhotoAddFilterActivity", "operation PreProcess spare time:" + String.valueOf(new Date().getTime() - operTime));
                            processedBitmaps.add(copiedBitmap);
                        }
                        // After every copy is stored, the UI thread hides the dialog, which clears
                        // processing, and only then preselects the requested filter item.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProcessingDialog();
                                if (filterInfoId != 10000) {
                                    filterListView.setItemSelectedById(filterInfoId);
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the dialog is still hidden so the screen does not stay
                    // blocked; processedBitmaps keeps whatever copies were added before the
                    // failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProcessingDialog();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * Displays the filter described by params: an "original" selection shows processedBitmaps
     * unchanged, any other runs FilterApplier at full strength on copies and shows them, leaving
     * the visible strength to the alpha set from filterLevel. filterName is shown on the label
     * only when showName is true.
     */
    private void applyFilter(final FilterParams params, final String filterName, final boolean showName) {
        try {
            if (params != null) {

                // While a load or an earlier filter holds the processing dialog, or before the
                // photos are copied, new filter taps are ignored. This keeps processedBitmaps from
                // being read before it is filled.
                if (processing || processedBitmaps.isEmpty()) {
                    return;
                }
                // Stored before the work starts, so trackFilterStats reports the last accepted
                // selection.
                currentFilterName = filterName;

                Log.d("PhotoAddFilterActivity", "start  do filter operation:" + filterName);
                // No processing is needed for the original images: composeView fades in at once,
                // and fadeComposeView changes 700 ms later, after the fade has had time to play.
                if (params.isOriginal) {
                    composeView.updateBitmaps(processedBitmaps);
                    animateView(composeView, com.brinedor.palette.nara.R.anim.fade_in, false);

                    // Created on the UI thread inside a click callback, so the delayed runnable
                    // also runs on the UI thread where the views may be touched.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeComposeView.updateBitmaps(processedBitmaps);
                        }
                    }, 700);
                } else {

                    // The dialog is shown synchronously, before the thread starts, so processing
                    // is already true when a second tap arrives.
                    showProcessingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The thread only queues this runnable; the filtering itself runs
                                // on the UI thread. Because the finally block queues
                                // hideProcessingDialog after it, the dialog is dismissed only once
                                // this runnable has finished.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("PhotoAddFilterActivity", "finished do filter operation:" + filterName);

                                        // Each source is copied first, so the filter never alters
                                        // the shared entries in processedBitmaps. A later "original"
                                        // selection can then still show the unfiltered images.
                                        filteredBitmaps.clear();
                                        for (Bitmap processedBitmap : processedBitmaps) {
                                            Bitmap sourceBitmap = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            // Strength 1.0 bakes in the full filter; the seek bar
                                            // weakens it later through view alpha without
                                            // filtering again.
                                            filteredBitmaps.add(FilterApplier.applyFilter(PhotoAddFilterActivity.this, sourceBitmap, params, 1.0f));
                                        }

                                        // The filtered results are pushed to the preview only when
                                        // their count equals the template's slot count, one photo a
                                        // slot.
                                        if (filteredBitmaps.size() == templateInfo.slots.size()) {

                                            if (composeView != null) {
                                                composeView.updateBitmaps(filteredBitmaps);
                                                // Animates composeView from transparent up to the
                                                // current filterLevel, for example 0 to 0.6 when the
                                                // seek bar is at 60.
                                                fadeView(composeView, filterLevel);
                                            } else {
                                                // Leaves only this runnable; the queued
                                                // hideProcessingDialog still runs.
                                                return;
                                            }

                                            // 300 ms after the fade starts, the name label, the
                                            // second layer and both tips are updated together.
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (showName) {
                                                        filterNameView.setText(filterName);
                                                        animatePreviewLabel();
                                                    }
                                                    fadeComposeView.updateBitmaps(filteredBitmaps);
                                                    // Each tip shows only while its preference is still
                                                    // true, so after the first dismissal these calls do
                                                    // nothing.
                                                    showSlideTip();
                                                    showRandomTip();
                                                }
                                            }, 300);

                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProcessingDialog();
                                    }
                                });
                            }

                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays a 300 ms alpha animation from 0 to level; with fillAfter false the view returns to its
     * own alpha property afterwards, which the seek bar keeps at the same filterLevel. A level of
     * 0 or a null view plays nothing.
     */
    private void fadeView(final View view, float level) {
        if (view != null && level > 0.0f) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, level);
            fadeInAnimation.setDuration(300);
            fadeInAnimation.setFillAfter(false);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    Log.e("PhotoAddFilterActivity", "PhotoAddFilterActivity startViewFadeAnimation " + view.toString());

                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }
            });

            view.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Chains two animations: the label is made visible and plays fade, its end handler starts
     * fade_out_longtime, and that animation's end hides the label again.
     */
    private void animatePreviewLabel() {

        filterNameView.setVisibility(View.VISIBLE);
        Animation fadeAnimation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext,
                com.brinedor.palette.nara.R.anim.fade);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Loaded when the first animation ends, so the fade-out always starts after the
                // fade has completed.
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext,
                        com.brinedor.palette.nara.R.anim.fade_out_longtime);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterNameView.setVisibility(View.INVISIBLE);

                    }
                });
                filterNameView.startAnimation(fadeOutAnimation);
            }
        });


        filterNameView.startAnimation(fadeAnimation);
    }

    /**
     * Wires the buttons, the touch overlay and both seek bars, and creates gestureDetector last;
     * the touch listener only reads gestureDetector when an event arrives, so creating it at the
     * end is enough.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnBackClicked");

                // Finishes without the slide transition used by exitActivity; the hardware back
                // key goes through onKeyDown instead.
                finish();
            }
        });

        filterButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnFilterShowClicked");
                showFilterPanel();
                hideRandomTip();
            }
        });

        randomButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a load or filter holds the dialog the tap does nothing; otherwise it logs
                // an analytics event and dismisses both tips.
                if (!processing) {
                    FlurryAgent.logEvent("Filter_FilterRandomClicked");
                    hideRandomTip();
                    hideSlideTip();
                }

            }
        });

        saveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics are logged before the capture, using the filter name and level at the
                // moment of the tap.
                trackFilterStats();
                hideRandomTip();
                saveImage();
            }
        });

        filterCloseButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnHideFilterClicked");
                hideFilterPanel();
            }
        });

        // Returning true consumes ACTION_DOWN, which is needed for this view to receive the rest
        // of the gesture; every event is also passed to gestureDetector.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Undoes onShowPress when the finger lifts, showing the filtered layers over
                    // originalView again.
                    case MotionEvent.ACTION_UP:
                        beautyView.setVisibility(View.VISIBLE);
                        composeView.setVisibility(View.VISIBLE);
                        fadeComposeView.setVisibility(View.VISIBLE);

                        break;
                }

                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("PhotoAddFilterActivity", "onProgressChanged\uff1a" + progress);
                try {
                    softTagView.setText(getString(com.brinedor.palette.nara.R.string.effect));
                    softLevelView.setText(String.format("+ %d", progress));
                    // Progress 60 gives 0.6, applied at once as the alpha of both filtered layers
                    // and shown on the label as "+ 60".
                    filterLevel = progress / 100.0f;
                    composeView.setAlpha(filterLevel);
                    fadeComposeView.setAlpha(filterLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStartTrackingTouch");

                // The level label is shown only while the user drags and is emptied and hidden
                // when the drag ends.
                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStopTrackingTouch:" + seekBar.getProgress());
                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.INVISIBLE);
                }
                softTagView.setText("");
                softLevelView.setText("");
            }
        });

        softenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    softTagView.setText(getString(com.brinedor.palette.nara.R.string.soft));
                    softLevelView.setText(String.format("+ %d", progress));
                    // Only records the level and updates the label; no image is redrawn from this
                    // value here.
                    softLevel = progress / 100.0f;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {

                    // Reads the final progress again at the end of the drag, so softLevel matches
                    // where the thumb stopped.
                    int level = seekBar.getProgress();
                    softLevel = level / 100.0f;

                    if (softLevelLayout != null) {
                        softLevelLayout.setVisibility(View.INVISIBLE);
                    }
                    softTagView.setText("");
                    softLevelView.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * The camera button item toggles the seek bar layouts; any other item is looked up by id in
     * FilterInfoManager, turned into FilterParams and passed to applyFilter with showName true. An
     * id without FilterInfo does nothing.
     */
    private FilterListView.OnItemClickListener filterClickListener = new FilterListView.OnItemClickListener() {

        @Override
        public void onItemClick(int id, FilterItem item, boolean isCameraButton) {

            Log.v("PhotoAddFilterActivity", "filterClicked:" + item.name);
            if (isCameraButton) {
                filterPanelVisible = !filterPanelVisible;
                filterSeekLayout.setVisibility(filterPanelVisible ? View.VISIBLE : View.INVISIBLE);
                // The soften seek bar is toggled only for a single photo; with several photos its
                // layout keeps its current visibility.
                if (originalBitmaps != null && originalBitmaps.size() == 1)
                    softSeekLayout.setVisibility(filterPanelVisible ? View.VISIBLE : View.INVISIBLE);

            } else {
                try {
                    filterId = item.id;
                    FilterInfo info = FilterInfoManager.getInstance().getFilterInfoById(filterId);
                    if (info != null) {
                        FilterParams filterParam = FilterEngineFactory.getInstance(PhotoAddFilterActivity.this).createFilterParams(info);
                        String showFilterName = item.name;
                        // The displayed name is localised: name_cn on the Chinese mainland,
                        // name_tw in Taiwan or Hong Kong, otherwise the list item's own name.
                        if (DensityUtils.isChineseMainland())
                            showFilterName = info.name_cn;
                        else if (DensityUtils.isTaiwanOrHongKong())
                            showFilterName = info.name_tw;

                        applyFilter(filterParam, showFilterName,true);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Shows both seek bar layouts regardless of photo count, scrolls the list to the current item
     * and slides the panel in with hide false so it stays visible; filterPanelVisible is left
     * unchanged.
     */
    private void showFilterPanel() {
        filterSeekLayout.setVisibility(View.VISIBLE);
        softSeekLayout.setVisibility(View.VISIBLE);
        if (filterListView != null)
            filterListView.scrolltoCurrentItem();


        animateView(filterPanel,
                com.brinedor.palette.nara.R.anim.slider_out_bottom_2, false);


    }

    /**
     * Passing hide true makes animateViews set the panel INVISIBLE when the slide-out animation
     * ends.
     */
    private void hideFilterPanel() {
        filterSeekLayout.setVisibility(View.INVISIBLE);
        softSeekLayout.setVisibility(View.INVISIBLE);
        filterPanelVisible = false;
        animateView(filterPanel,
                com.brinedor.palette.nara.R.anim.slide_in_bottom_2, true);
    }

    /**
     * Sizes the preview container to fit the template ratio on screen, converts each slot outline
     * into pixel points, and configures all four preview layers with one PreviewLayoutInfo so they
     * line up exactly. Any exception leaves the preview unconfigured and is only printed.
     */
    private void layoutPreview(ArrayList<Bitmap> bitmaps) {
        try {
            if (fromAlbum) {
                // The first photo's width / height chooses the template; a 3000x4000 photo gives
                // 0.75. An empty list throws here and the outer catch stops the layout.
                Bitmap firstBmp = bitmaps.get(0);
                float ratio = (float) (firstBmp.getWidth()) / (float) (firstBmp.getHeight());
                templateInfo = TemplateManager.getInstance().getTemplateForRatio(ratio);
                Log.e("PhotoAddFilterActivity", "template ratio:" + String.valueOf(ratio));
            }
            if (templateInfo != null && composeView != null && bitmaps != null && bitmaps.size() > 0) {
                float templateRatio = templateInfo.ratio;

                float screenWidth = this.getResources().getDisplayMetrics().widthPixels;
                // 120 dp are kept free for the bars; at density 3 on a 1080x1920 screen that
                // leaves 1920 - 360 = 1560 px of height.
                float screenHeight = this.getResources().getDisplayMetrics().heightPixels - DensityUtils.dpToPx(this, 120);


                int viewWidth, viewHeight;
                viewHeight = (int) (screenHeight);
                viewWidth = (int) (screenHeight * templateRatio);

                // If the template is wider than the free area it fills the width instead: ratio
                // 0.75 against 1080 / 1560 ≈ 0.69 gives 1080 x 1440 instead of 1170 x 1560.
                if (templateRatio > screenWidth / screenHeight) {
                    viewWidth = (int) (screenWidth);
                    viewHeight = (int) (screenWidth / templateRatio);

                }

                // The MATCH_PARENT values are overwritten right away by the computed size, centred
                // in the parent.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;

                filterImageContainer.setLayoutParams(layoutParams);

                composeView.setBackgroundColor(Color.WHITE);
                originalView.setBackgroundColor(Color.WHITE);
                beautyView.setBackgroundColor(Color.WHITE);
                fadeComposeView.setBackgroundColor(Color.WHITE);

                FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                watermarkParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                // Scales the watermark against a 1920 px reference width: a 1080 px view gives 0.8
                // * 1080 / 1920 = 0.45.
                float watermarkScale = 0.8f * viewWidth / 1920f;

                Bitmap watermarkBmp = null;

                // size the watermark only when a watermark bitmap is available
                if (watermarkBmp != null) {
                    float watermarkWidth = watermarkBmp.getWidth();
                    float watermarkHeight = watermarkBmp.getHeight();
                    float density = getResources().getDisplayMetrics().density;
                    watermarkParams.width = (int) (watermarkWidth / density * 3 * watermarkScale);
                    watermarkParams.height = (int) (watermarkScale * (watermarkHeight / density * 3));
                }
                // Margins of 5 dp from the bottom-right corner are set whether or not a size was
                // computed.
                watermarkParams.bottomMargin = DensityUtils.dpToPx(this, 5);
                watermarkParams.rightMargin = DensityUtils.dpToPx(this, 5);
                watermarkView.setLayoutParams(watermarkParams);

                List<List<Point>> pathSlotsList = new ArrayList<List<Point>>();
                List<List<PointF>> matrixList = new ArrayList<List<PointF>>();
                // Slot points are multiplied by the view size, so (0.5, 0.25) in a 1080 x 1440
                // view becomes (540, 360); each slot's matrixPoints are passed on unchanged.
                for (int i = 0; i < templateInfo.slots.size(); i++) {
                    TemplateSlot slot = templateInfo.slots.get(i);
                    List<PointF> points = slot.points;
                    List<Point> squarePoints = new ArrayList<Point>();
                    for (int j = 0; j < points.size(); j++) {
                        squarePoints.add(new Point((int) (viewWidth * points.get(j).x),
                                (int) (points.get(j).y * viewHeight)));
                    }
                    pathSlotsList.add(squarePoints);
                    matrixList.add(slot.matrixPoints);
                }

                int space = 0;
                // A single slot fills the template with no gap; several slots get 2 dp of spacing.
                space = templateInfo.slots.size() == 1 ? 0 : DensityUtils.dpToPx(this, 2);

                PreviewLayoutInfo previewLayoutInfo = new PreviewLayoutInfo(pathSlotsList, matrixList, bitmaps, 0, false, true, 0.0f);
                previewLayoutInfo.setSpacing(space);

                // All four layers share this object, which keeps their slots aligned for the
                // press-to-compare view.
                composeView.configByInfo(previewLayoutInfo);
                originalView.configByInfo(previewLayoutInfo);
                beautyView.configByInfo(previewLayoutInfo);
                fadeComposeView.configByInfo(previewLayoutInfo);


                // Auto-save runs only on the camera path and only while the KEY_AUTO_SAVE setting
                // is true, its default.
                if (!fromAlbum && PromptManager.getBoolean(PromptManager.KEY_AUTO_SAVE, this, true)) {
                    autoSaveImage();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits one second on a background thread so the preview has time to lay out and draw, then
     * saves the beautyView capture. A null file skips the scan, and failures go only to the crash
     * log, with no message on screen.
     */
    private void autoSaveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    Bitmap captureBitmap = captureEditedBitmap();
                    File targetImgFile = ImageFileSaver.saveBitmap(captureBitmap);

                    if (targetImgFile != null) {
                        ImageFileSaver.scanFile(targetImgFile.getAbsolutePath(), PhotoAddFilterActivity.this);
                    }

                } catch (Exception e) {
                    Crashlytics.logException(e);

                }
            }
        }).start();
    }

    /**
     * Shows the dialog, captures the container on the UI thread and writes the file on a
     * background thread; a failed save shows a toast, and hideProcessingDialog may run twice,
     * which is harmless because the second call finds no dialog.
     */
    private void saveImage() {
        showProcessingDialog();
        // The save captures the whole container at screen size, on the UI thread that owns the
        // views, unlike the auto-save, which renders beautyView at 1.5 times the size.
        final Bitmap captureBitmap = captureView(filterImageContainer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File targetImgFile = ImageFileSaver.saveBitmap(captureBitmap);

                    // A null file means the save failed; after the toast the finally block still
                    // runs.
                    if (targetImgFile == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(PhotoAddFilterActivity.this, com.brinedor.palette.nara.R.string.photo_share_save_fail);
                                hideProcessingDialog();
                            }
                        });

                        return;
                    }
                    // The path of the written file is passed to scanFile with this activity as the
                    // context.
                    ImageFileSaver.scanFile(targetImgFile.getAbsolutePath(), PhotoAddFilterActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(PhotoAddFilterActivity.this, com.brinedor.palette.nara.R.string.photo_share_save_fail);
                            hideProcessingDialog();
                        }
                    });
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProcessingDialog();
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * Renders beautyView at 1.5 times its size, so a 1080 x 1440 view becomes a 1620 x 2160
     * bitmap; returns null when beautyView is null or not laid out.
     */
    private Bitmap captureEditedBitmap() {
        Bitmap captureBitmap = null;
        if (beautyView != null && beautyView.getWidth() > 0 && beautyView.getHeight() > 0) {
            int width = (int) (beautyView.getWidth() * 1.5);
            int height = (int) (beautyView.getHeight() * 1.5);
            captureBitmap = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(captureBitmap);

            // Scaling the canvas lets the view draw in its own coordinates while filling the
            // larger bitmap.
            canvas.scale(1.5f, 1.5f);

            // Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw,
            // smoothing edges and images that are enlarged by the scale.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            beautyView.draw(canvas);
        }
        return captureBitmap;

    }

    /**
     * Shortcut for animateViews with no second view.
     */
    private void animateView(final View view, int animationId, final boolean hide) {
        animateViews(view, null, animationId, hide);
    }

    /**
     * Both views are made visible before the animation starts so it can be seen; at the end view1
     * is hidden only when hide is true, while a non-null view2 is always hidden.
     */
    private void animateViews(final View view1, final View view2, int animationId,
                              final boolean hide) {
        view1.setVisibility(View.VISIBLE);
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }

        Animation loadAnimation = AnimationUtils.loadAnimation(
                InstaCameraApplication.appContext, animationId);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    view1.setVisibility(View.INVISIBLE);
                }

                if (view2 != null) {
                    view2.setVisibility(View.INVISIBLE);
                }
            }
        });
        view1.startAnimation(loadAnimation);
    }

    /**
     * Sets up ImageLoader with processCallback, the URIs and a source type from
     * ImageSourceFactory, then starts loading; the results come back in onImagesLoaded. An
     * exception here is only printed, and nothing is loaded.
     */
    private void startProcessing(final ArrayList<Uri> sourceImages) {
        try {
            imageProcessor = new ImageLoader();
            imageProcessor.setListener(processCallback);
            imageProcessor.setSourceUris(sourceImages);
            int sourceType = ImageSourceFactory.getSourceType(1);
            imageProcessor.setSourceType(sourceType);
            imageProcessor.startLoading(new ArrayList[]{sourceImages});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first loaded bitmap is used; from there the album path follows the camera path,
     * with layoutPreview and a posted processImages.
     */
    ImageLoader.ImageLoadListener processCallback = new ImageLoader.ImageLoadListener() {

        @Override
        public void onImagesLoaded(ArrayList<Bitmap> bmps, int failCount) {
            Log.i("PhotoAddFilterActivity", "DidProcessed");
            Bitmap croppedBmp = bmps.get(0);

            if (croppedBmp != null) {
                // On this path originalBitmaps is still the list created with the field, so it is
                // cleared and holds just the loaded photo.
                if (originalBitmaps != null) {
                    originalBitmaps.clear();
                    originalBitmaps.add(croppedBmp);
                }

                layoutPreview(originalBitmaps);
                originalView.post(new Runnable() {
                    @Override
                    public void run() {
                        processImages();
                    }
                });

            } else {
                // A null first bitmap ends the screen with an error toast, since nothing can be
                // shown.
                Toast.makeText(getApplicationContext(), com.brinedor.palette.nara.R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
        }

    };

    /**
     * Sends the filter name (null until a filter has been accepted), the strength as a whole
     * percent (0.6 becomes "60") and the two flags as strings.
     */
    private void trackFilterStats() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("filtername", currentFilterName);
        params.put("filterLevel", String.valueOf((int) (filterLevel * 100)));
        params.put("blurenable", String.valueOf(blurEnabled));
        params.put("cornerenable", String.valueOf(cornerEnabled));
        EventTracker.logFilterEvent(params);
    }

    /**
     * Returns true when a fragment was popped, so the back key closes that fragment instead of the
     * activity; any Throwable is swallowed and gives false.
     */
    public boolean popFragmentIfAny() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

                fragmentManager.popBackStack();

                fragmentTransaction.commitAllowingStateLoss();
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press acts; repeats from a held key are consumed with no
        // action, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!popFragmentIfAny()) {
                exitActivity();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * overridePendingTransition is called right after finish so the slide animations replace the
     * default exit transition; System.gc only asks for a collection.
     */
    public void exitActivity() {
        this.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        System.gc();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
