/*
 * Runs the photo edit screen: it loads one image, shows it in a GL surface, and lets the user
 * apply catalogue filters, per-parameter adjustments, rotation and flips, then save and share the
 * result. The image comes either from a shared bitmap holder (camera path, rotated by the
 * orientation extra) or from a URI through an asynchronous loader. Both paths end in showImage,
 * which sizes the view and builds the GL surface and the filter list. Three bitmaps carry the edit
 * state: sourceBitmap is the loaded original, workingBitmap the committed base, and previewBitmap
 * what the GL view shows; filtering, rotation and flips write only the preview until done, save or
 * a GL render result commits it. Filter thumbnails are rendered one at a time on worker threads
 * and handed back through a handler. Saving sets a flag and asks the GL view to render; the
 * rendered bitmap comes back through onImageResult, which writes a file and opens the share sheet.
 */
package com.brinedor.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AnalyticsLogger;
import unnamed.AppRater;
import unnamed.BitmapHolder;
import unnamed.BitmapScaler;
import unnamed.DensityUtils;
import unnamed.DialogBuilder;
import unnamed.EventTracker;
import unnamed.FilterApplier;
import unnamed.FilterEngineFactory;
import unnamed.FilterParams;
import unnamed.ImageFileSaver;
import unnamed.ImageLoader;
import unnamed.ImageResultListener;
import unnamed.ImageSourceFactory;
import unnamed.LoadingDialog;
import unnamed.PreferenceStore;
import unnamed.ShareActionListener;
import unnamed.ShareHelper;

/**
 * Registers itself with the GL view, the filter list and the share scroll view, so onImageResult,
 * onFilterSelected and onShareAction all run here and share the same edit fields.
 */
public class ProEditAdjustActivity extends FullscreenActivity implements TFilterListScrollView.FilterItemCallback, ImageResultListener, ShareActionListener {

    private String logTag = "ProEditAdjustActivity";
    private FrameLayout glContainer;
    private ImageView overlayImage;
    private TFilterListScrollView filterListView;

    private AdjustGLSurfaceView glSurfaceView;
    private ImageButton filterTabButton;
    private ImageButton adjustTabButton;
    private FrameLayout filterPanel;
    private FrameLayout adjustPanel;
    private FrameLayout adjustSeekPanel;
    private FrameLayout filterSeekPanel;
    private LinearLayout rotatePanel;
    private TextView funcTitleView;
    private FrameLayout prevButton;
    private FrameLayout saveButton;
    private FrameLayout closeButton;
    private FrameLayout completeButton;
    private FrameLayout rotateRightButton;
    private FrameLayout flipHorizontalButton;
    private FrameLayout flipVerticalButton;
    private FrameLayout filterDoneButton;
    private ImageView filterDoneIcon;
    private TextView adjustProgressLabel;
    private TextView filterProgressLabel;
    private SeekBar adjustSeekBar;
    private SeekBar filterSeekBar;

    /**
     * Orientation codes compared against the "ori" extra in rotateByOrientation; orientation
     * defaults to the rotate-90 code, which is also the intent default, and that case applies a
     * 0-degree rotation.
     */
    private final int orientationRight = ExifInterface.ORIENTATION_ROTATE_90;
    private final int orientationDown = ExifInterface.ORIENTATION_ROTATE_180;
    private final int orientationNormal = ExifInterface.ORIENTATION_NORMAL;
    private final int orientationLeft = ExifInterface.ORIENTATION_ROTATE_270;
    private int orientation = ExifInterface.ORIENTATION_ROTATE_90;

    /**
     * sourceBitmap is the image as loaded, after the orientation fix, and is also the
     * press-and-hold comparison image; workingBitmap is the committed base that filters are
     * applied to; previewBitmap is what the GL view currently shows and what rotate and flip act
     * on.
     */
    private Bitmap sourceBitmap;
    private Bitmap workingBitmap;
    private Bitmap previewBitmap;
    /**
     * thumbBitmap is the small copy every filter thumbnail is rendered from; shareBitmap and
     * shareImageUri are set only after a successful save and gate every share action.
     */
    private Bitmap thumbBitmap;
    private Bitmap shareBitmap;
    private Uri shareImageUri;

    private FrameLayout sharePanel;
    private FrameLayout shareContainer;
    private FrameLayout closeShareButton;
    private FrameLayout shareTipsPanel;
    private ShareScrollView shareScrollView;
    private ImageButton facebookButton;
    private ImageButton instagramButton;
    private ImageButton lineButton;
    private ImageButton twitterButton;
    private ImageButton facebookMessageButton;
    private ImageButton weiboButton;

    /**
     * Single loading dialog; null means none is showing, which both showProgress and hideProgress
     * rely on.
     */
    private LoadingDialog progressDialog;

    /**
     * Slider position, 0 to 100, for each adjustment key, so reopening an adjustment restores
     * where it was left; applyAdjustValue writes into it on every slider change.
     */
    private HashMap<String, Integer> adjustValues;
    /**
     * Slider value the current adjustment had when its item was tapped; close and complete re-send
     * it to restore that state.
     */
    private int currentAdjustValue;
    /**
     * Set from a tapped item's tag, which holds the very String instance of one of the key fields
     * below, so the == comparisons used throughout match by identity; a key built elsewhere with
     * equal text would not match.
     */
    private String currentAdjustKey;
    private AdjustButtomItemView brightnessItem;
    private AdjustButtomItemView balanceItem;
    private AdjustButtomItemView contrastItem;
    private AdjustButtomItemView saturationItem;
    private AdjustButtomItemView sharpenItem;
    private AdjustButtomItemView highlightItem;
    private AdjustButtomItemView shadowItem;
    private AdjustButtomItemView colorTempItem;

    /**
     * Keys for adjustValues and the item tags; only their identity and their use as map keys
     * matter here, and the text is never parsed.
     */
    private String brightnessKey = "adjust_brightness";
    private String balanceKey = "adjust_balance";
    private String contrastKey = "adjust_constrait";
    private String sharpnessKey = "adjust_Sharpness";
    private String saturationKey = "adjust_saturation";
    private String highlightKey = "adjust_highlight";
    private String shadowKey = "adjust_sshadow";
    private String colorTempKey = "adjust_colortemp";
    private String cornerKey = "adjust_corner";
    private String exposureKey = "adjust_exposure";
    private String rotateKey = "adjust_rotate";

    ImageLoader imageLoader;
    /**
     * True while the filter tab is shown; applyAdjustValue does nothing in that state, so
     * adjustment changes reach the GL view only from the adjust tab.
     */
    private boolean isFilterTab = true;
    /**
     * Set just before asking the GL view to render for a save, so the next onImageResult takes the
     * save-and-share path instead of committing an adjustment; that callback clears it.
     */
    private boolean savePending = false;

    /**
     * False marks the filter thumbnails as stale after an adjustment is committed; the filter tab
     * rebuilds them the next time it is shown.
     */
    private boolean filterListLoaded = false;
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();
    /**
     * Filter strength from 0.0 to 1.0, mirrored by filterSeekBar as 0 to 100; 0.7 pairs with the
     * reset progress of 70 used after done and save.
     */
    private float filterIntensity = 0.7f;
    /**
     * Id of the filter applied to the preview; applyCurrentFilter looks it up by this id and does
     * nothing when no catalogue entry has it.
     */
    private int selectedFilterId;
    /**
     * Position in filterInfos of the filter matched at setup; it feeds only the analytics in
     * logFilterSelected and logFilterSaved.
     */
    private int selectedFilterIndex = 0;

    /**
     * Intent extra keys read in onCreate; the orientation extra uses the literal "ori" instead.
     */
    public static String imageUriExtraKey = "SelectedImageUri";
    public static String fromCameraExtraKey = "FromCamera";
    public static String selectedFilterIdExtraKey = "SelectedFilterId";
    public static String selectedFilterLevelExtraKey = "SelectedFilterLevel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras, binds every view, wires the listeners and adjustment defaults,
        // then starts loading the image; binding has to come first because bindClickListeners and
        // initAdjustItems dereference those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_adjust);
        Intent intent = getIntent();
        String imageUri = null;
        boolean fromCamera = false;

        // Defaults when extras are missing: orientation rotate-90 (no rotation applied), filter id
        // 10000, intensity 0.7, not from camera.
        if (intent != null) {
            orientation = intent.getIntExtra("ori", orientationRight);
            this.selectedFilterId = intent.getIntExtra(this.selectedFilterIdExtraKey, 10000);
            this.filterIntensity = intent.getFloatExtra(this.selectedFilterLevelExtraKey, 0.7f);
            fromCamera = intent.getBooleanExtra(this.fromCameraExtraKey, false);
            imageUri = intent.getStringExtra(imageUriExtraKey);
        }

        balanceItem = (AdjustButtomItemView) findViewById(R.id.btn_balance);
        brightnessItem = (AdjustButtomItemView) findViewById(R.id.btn_brightness);
        sharpenItem = (AdjustButtomItemView) findViewById(R.id.btn_sharpen);
        saturationItem = (AdjustButtomItemView) findViewById(R.id.btn_saturation);
        contrastItem = (AdjustButtomItemView) findViewById(R.id.btn_comtrait);
        highlightItem = (AdjustButtomItemView) findViewById(R.id.btn_hightlight);
        colorTempItem = (AdjustButtomItemView) findViewById(R.id.btn_colotemp);
        shadowItem = (AdjustButtomItemView) findViewById(R.id.btn_shadow);

        adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seekbar);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        adjustSeekPanel = (FrameLayout) findViewById(R.id.ly_seek_adjust);
        filterSeekPanel = (FrameLayout) findViewById(R.id.ly_seek_filter);
        rotatePanel = (LinearLayout) findViewById(R.id.ly_rotate);
        prevButton = (FrameLayout) findViewById(R.id.btn_pre);
        saveButton = (FrameLayout) findViewById(R.id.btn_save);
        closeButton = (FrameLayout) findViewById(R.id.btn_close);
        completeButton = (FrameLayout) findViewById(R.id.btn_complet);
        rotateRightButton = (FrameLayout) findViewById(R.id.btn_rotate_right);
        flipHorizontalButton = (FrameLayout) findViewById(R.id.btn_flip_h);
        flipVerticalButton = (FrameLayout) findViewById(R.id.btn_flip_v);
        filterDoneButton = (FrameLayout) findViewById(R.id.btn_filter_done);
        filterDoneIcon = (ImageView) findViewById(R.id.iv_filter_done);
        adjustProgressLabel = (TextView) findViewById(R.id.txt_progress);
        filterProgressLabel = (TextView) findViewById(R.id.txt_filter_progress);

        facebookButton = (ImageButton) findViewById(R.id.btn_share_fb);
        instagramButton = (ImageButton) findViewById(R.id.btn_share_instagram);
        lineButton = (ImageButton) findViewById(R.id.btn_share_line);
        twitterButton = (ImageButton) findViewById(R.id.btn_share_twitter);
        facebookMessageButton = (ImageButton) findViewById(R.id.btn_share_fb_message);
        weiboButton = (ImageButton) findViewById(R.id.btn_share_weibo);
        shareScrollView = (ShareScrollView) findViewById(R.id.share_scroll_view);
        // The share scroll view reports taps through onShareAction with string ids, separately
        // from the share buttons' own click listener.
        shareScrollView.setCallback(this);

        funcTitleView = (TextView) findViewById(R.id.tv_adjust_fun);
        sharePanel = (FrameLayout) findViewById(R.id.layout_share);
        shareContainer = (FrameLayout) findViewById(R.id.bottom_share_container);
        closeShareButton = (FrameLayout) findViewById(R.id.btn_close_share);
        shareTipsPanel = (FrameLayout) findViewById(R.id.ly_share_tips);

        glContainer = (FrameLayout) findViewById(R.id.gl_container);

        // Must run after the findViewById block above, since both methods dereference the bound
        // views; initAdjustItems also needs adjustSeekBar and filterSeekBar.
        bindClickListeners();
        initAdjustItems();

        filterTabButton = (ImageButton) findViewById(R.id.btn_filter);
        adjustTabButton = (ImageButton) findViewById(R.id.btn_adjust);
        filterTabButton.setOnClickListener(this.tabClickListener);
        adjustTabButton.setOnClickListener(this.tabClickListener);
        filterTabButton.setSelected(true);

        adjustPanel = (FrameLayout) findViewById(R.id.ly_adjust);
        filterPanel = (FrameLayout) findViewById(R.id.ly_filter);
        filterListView = (TFilterListScrollView) findViewById(R.id.filter_list_view);

        // The camera path takes precedence over a URI; with neither, nothing is loaded and
        // glSurfaceView stays null.
        if (fromCamera) {
            loadImageAsync();
        } else if (imageUri != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.parse(imageUri));
            loadImages(uris);
        }

        // Posted so it runs after the first layout pass, when filterTabButton.getWidth() returns
        // its measured width instead of 0.
        this.filterTabButton.post(new Runnable() {
            @Override
            public void run() {
                alignFilterButtons();
            }
        });
    }

    /**
     * Places the two tab buttons so the three gaps (left edge, between the buttons, right edge)
     * are equal. For a 1080 px screen and 200 px buttons, margin is (1080 - 400) / 3 = 226 px.
     * Only the filter button is measured, so its width stands for both.
     */
    private void alignFilterButtons() {
        int margin = (getResources().getDisplayMetrics().widthPixels - filterTabButton.getWidth()*2) / 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterTabButton.getLayoutParams();
        params.leftMargin = margin;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // requestLayout is needed because the params object is changed in place rather than set
        // again.
        filterTabButton.requestLayout();

        params = (FrameLayout.LayoutParams) adjustTabButton.getLayoutParams();
        params.rightMargin = margin;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        adjustTabButton.requestLayout();
    }

    private void bindClickListeners() {
        // Press-and-hold comparison: overlayImage shows sourceBitmap above the GL view while a
        // finger is down, and up, cancel or any other non-move action hides it. Returning true
        // keeps the container receiving the rest of the gesture. The overlay is null until
        // showImage creates it, hence the checks.
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ProEditAdjustActivity.this.overlayImage != null)
                            ProEditAdjustActivity.this.overlayImage.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (ProEditAdjustActivity.this.overlayImage != null)
                            ProEditAdjustActivity.this.overlayImage.setVisibility(View.INVISIBLE);
                        break;
                }
                return true;
            }
        });

        // Both buttons share closeClickListener, which tells them apart by view id: close reverts
        // the adjustment, complete bakes it into the image, and both then hide the slider bar.
        this.closeButton.setOnClickListener(this.closeClickListener);
        this.completeButton.setOnClickListener(this.closeClickListener);
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.onBackPressed();
            }
        });

        // Rotate and both flips share one listener, which switches on the view id.
        this.saveButton.setOnClickListener(this.saveClickListener);
        this.rotateRightButton.setOnClickListener(this.rotateClickListener);
        this.flipHorizontalButton.setOnClickListener(this.rotateClickListener);
        this.flipVerticalButton.setOnClickListener(this.rotateClickListener);
        this.filterDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.applyCurrentFilterDone();
            }
        });

        // Tapping the close button or anywhere on the dimmed share panel hides the share sheet.
        this.closeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateShareView(false);
            }
        });

        this.sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateShareView(false);
            }
        });

        // The share buttons share one listener that dispatches by view id; each needs a prior
        // successful save to have set shareBitmap or shareImageUri.
        this.facebookButton.setOnClickListener(this.shareClickListener);
        this.instagramButton.setOnClickListener(this.shareClickListener);
        this.facebookMessageButton.setOnClickListener(this.shareClickListener);
        this.lineButton.setOnClickListener(this.shareClickListener);
        this.twitterButton.setOnClickListener(this.shareClickListener);
        this.weiboButton.setOnClickListener(this.shareClickListener);
    }

    // Keeps the filtered preview as the new working image and resets the filter selection.
    private void applyCurrentFilterDone() {
        // Logs first, while selectedFilterIndex still reflects the setup selection. The preview
        // then replaces the working bitmap and the GL view is reset to it, so later filters start
        // from the filtered image.
        this.logFilterSelected();
        this.workingBitmap = this.previewBitmap;
        this.glSurfaceView.updateOriImage(this.workingBitmap);

        // Filter UI returns to its defaults: slider at 70 to match intensity 0.7, selected id
        // 10000 and the list selection cleared; resetFilterList then re-renders every thumbnail
        // from the new working bitmap.
        filterSeekPanel.setVisibility(View.INVISIBLE);
        this.filterSeekBar.setProgress(70);
        this.filterIntensity = 0.7f;
        this.selectedFilterId = 10000;
        this.filterListView.cancelSelected();
        this.resetFilterList();
    }

    /**
     * Camera path: reads the bitmap handed over through BitmapHolder on a worker thread, because
     * rotating and copying a full-size image is slow. A missing bitmap ends the activity.
     * Otherwise sourceBitmap is rotated, a mutable ARGB_8888 copy becomes workingBitmap, and
     * showImage runs back on the UI thread. The progress dialog spans the whole load and is hidden
     * on both outcomes.
     */
    private void loadImageAsync() {
        this.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sourceBitmap = BitmapHolder.getInstance().getBitmap();
                // A recycled bitmap cannot be drawn or copied, so it is treated the same as a
                // missing one.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            finish();
                        }
                    });

                } else {
                    rotateByOrientation();
                    // workingBitmap is a distinct mutable copy, so sourceBitmap, which the overlay
                    // and the GL view start from, stays the unedited image.
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage();
                            hideProgress();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Rotates sourceBitmap by the orientation's own angle minus 90, modulo 360: normal gives 270
     * degrees, rotate-270 gives 180, rotate-90 gives 0 and rotate-180 gives 90 (180 - 90). Any
     * other code leaves it unchanged. On an exception the bitmap keeps its previous value and the
     * error is only printed.
     */
    private void rotateByOrientation() {
        try {
            Matrix matrix = new Matrix();
            if (orientation == orientationNormal) {
                matrix.postRotate(270);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (orientation == orientationLeft) {
                matrix.postRotate(180);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (orientation == orientationRight) {
                matrix.postRotate(0);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (orientation == orientationDown) {
                matrix.postRotate(90);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every catalogue entry gets an item showing the same thumbnail of workingBitmap as a
     * placeholder. processNextFilterThumb then replaces them one by one from index 1,
     * filterIndex's start value, so slot 0 keeps the unfiltered thumbnail. The entry whose id
     * equals selectedFilterId is highlighted; if several match the last one wins, and if none
     * match slot 0 is selected.
     */
    private void setupFilterList() {
        FilterInfoManager manager = FilterInfoManager.getInstance();
        this.filterInfos = manager.getFilterInfos();

        // Requested at 50 x 50 dp, whereas resetFilterList requests 40 x 40 dp, so thumbnails
        // rendered after a reset come from a smaller source.
        thumbBitmap = BitmapScaler.scale(this.workingBitmap, DensityUtils.dpToPx(this, 50.0f), DensityUtils.dpToPx(this, 50.0f));
        int index = 0;
        int currentIndex = 0;
        for (FilterInfo info : filterInfos) {
            if (this.selectedFilterId == info.id) {
                currentIndex = index;
            }

            index++;
            this.filterListView.addFilterItem(this.thumbBitmap, info.name);
        }

        // The callback and the first thumbnail render start only after every item exists, because
        // placeFilterThumb writes into existing slots by index.
        filterListView.setCallback(this);
        processNextFilterThumb();
        selectedFilterIndex = currentIndex;
        filterListView.setItemSelected(currentIndex, true);
    }

    /**
     * Seeds each adjustment's slider position and ties each item view to its key through its tag.
     * Most keys start at 50, where applyAdjustValue gives gamma 1.0, saturation 1.0, contrast 1.0
     * and sharpness 0.0. Shadow and highlight start at 0, where their mappings give 0.0 and 1.0
     * and their label shows the raw value.
     */
    private void initAdjustItems() {
        adjustValues = new HashMap<>();
        adjustValues.put(brightnessKey, 50);
        adjustValues.put(balanceKey, 50);
        adjustValues.put(contrastKey, 50);
        adjustValues.put(sharpnessKey, 50);
        adjustValues.put(exposureKey, 50);
        adjustValues.put(saturationKey, 50);
        adjustValues.put(colorTempKey, 50);
        adjustValues.put(shadowKey, 0);
        adjustValues.put(highlightKey, 0);
        adjustValues.put(cornerKey, 50);


        this.balanceItem.setOnClickListener(this.adjustItemClickListener);
        this.sharpenItem.setOnClickListener(this.adjustItemClickListener);
        this.brightnessItem.setOnClickListener(this.adjustItemClickListener);
        this.contrastItem.setOnClickListener(this.adjustItemClickListener);
        this.saturationItem.setOnClickListener(this.adjustItemClickListener);
        this.colorTempItem.setOnClickListener(this.adjustItemClickListener);
        this.shadowItem.setOnClickListener(this.adjustItemClickListener);
        this.highlightItem.setOnClickListener(this.adjustItemClickListener);

        // The tag is the key field itself, which is what lets the key read back in
        // adjustItemClickListener be compared with == elsewhere.
        this.sharpenItem.setTag(this.sharpnessKey);
        this.balanceItem.setTag(this.balanceKey);
        this.brightnessItem.setTag(this.brightnessKey);
        this.contrastItem.setTag(this.contrastKey);
        this.saturationItem.setTag(this.saturationKey);
        this.colorTempItem.setTag(this.colorTempKey);
        this.shadowItem.setTag(this.shadowKey);
        this.highlightItem.setTag(this.highlightKey);

        this.brightnessItem.setSelected(false);
        this.saturationItem.setSelected(false);
        this.contrastItem.setSelected(false);
        this.sharpenItem.setSelected(false);
        this.colorTempItem.setSelected(false);
        this.shadowItem.setSelected(false);
        this.highlightItem.setSelected(false);
        this.balanceItem.setSelected(false);

        this.sharpenItem.setData(R.drawable.gr_color_sharpen, R.string.adjust_sharpen);
        this.contrastItem.setData(R.drawable.gr_color_contrast, R.string.adjust_contrast);
        this.balanceItem.setData(R.drawable.gr_color_wb, R.string.adjust_whiteblance);
        this.saturationItem.setData(R.drawable.gr_color_saturation, R.string.adjust_saturation);
        this.brightnessItem.setData(R.drawable.gr_color_gamma, R.string.adjust_gamma);
        this.colorTempItem.setData(R.drawable.gr_color_temperature, R.string.adjust_colortemp);
        this.shadowItem.setData(R.drawable.gr_color_shadow, R.string.adjust_shadow);
        this.highlightItem.setData(R.drawable.gr_color_highlight, R.string.adjust_highlight);

        // Both sliders run from 0 to 100; filterSeekBar starts at intensity times 100, so 0.7
        // becomes 70. The listeners are attached after the initial progress is set, so this setup
        // fires no callback, which is why updateAdjustLabel is called by hand.
        this.adjustSeekBar.setMax(100);
        this.adjustSeekBar.setProgress(50);
        updateAdjustLabel(50);
        this.adjustSeekBar.setOnSeekBarChangeListener(this.adjustSeekListener);

        this.filterSeekBar.setMax(100);
        this.filterSeekBar.setProgress((int) (this.filterIntensity * 100));
        this.filterSeekBar.setOnSeekBarChangeListener(this.filterSeekListener);
    }

    /**
     * Showing fades the panel in from alpha 0 over 300 ms; hiding is immediate, with no fade.
     */
    private void animateFilterPanel(boolean display) {
        if (display) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.filterPanel, "alpha", 0, 1);
            alpha.setDuration(300);
            alpha.start();
            filterPanel.setVisibility(View.VISIBLE);
        } else {
            filterPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same fade-in on show and immediate hide as animateFilterPanel, applied to the adjust panel.
     */
    private void animateAdjustPanel(boolean display) {
        if (display) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.adjustPanel, "alpha", 0, 1);
            alpha.setDuration(300);
            alpha.start();
            adjustPanel.setVisibility(View.VISIBLE);
        } else {
            adjustPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the adjustment slider bar with the prev and save buttons. Showing plays
     * slide_out_bottom with fill-after and hides prev and save at once. Hiding restores them at
     * once and plays slide_in_bottom, making the bar invisible only when that animation ends. The
     * leading clearAnimation stops any slide still running, so the new one starts from a clean
     * state.
     */
    private void animateBottomBar(boolean show) {
        this.adjustSeekPanel.clearAnimation();
        if (show) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setFillAfter(true);
            this.adjustSeekPanel.startAnimation(animation);
            this.adjustSeekPanel.setVisibility(View.VISIBLE);
            this.prevButton.setVisibility(View.INVISIBLE);
            this.saveButton.setVisibility(View.INVISIBLE);

        } else {
            this.prevButton.setVisibility(View.VISIBLE);
            this.saveButton.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing first drops the fill-after transform, then the bar is hidden;
                    // onBackPressed reads this visibility to decide whether the bar is open.
                    ProEditAdjustActivity.this.adjustSeekPanel.clearAnimation();
                    ProEditAdjustActivity.this.adjustSeekPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.adjustSeekPanel.startAnimation(animation);
        }
    }

    /**
     * Showing fades in the dimmed panel over 300 ms and slides the button container in. When the
     * slide ends, the tips panel fades in over 300 ms, stays for 1500 ms, fades out over 300 ms
     * and is then hidden, about 2.1 s in all. Hiding fades the panel out and slides the container
     * away, each made invisible when its animation ends, while the tips panel is hidden at once.
     */
    private void animateShareView(boolean display) {
        if (display) {
            sharePanel.clearAnimation();
            sharePanel.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.sharePanel, "alpha", 0, 1);
            alpha.setDuration(300);
            alpha.start();

            shareContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tips fade in only after the container's slide finishes; each step is
                    // chained through a listener, so it starts when the previous one ends.
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(shareTipsPanel, "alpha", 0, 1);
                    alpha.setDuration(300);
                    alpha.start();
                    alpha.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(shareTipsPanel, "alpha", 1, 0);
                            alpha.setDuration(300);
                            // The fade-out waits 1500 ms after the fade-in ends, so the tips stay
                            // fully visible for that long.
                            alpha.setStartDelay(1500);
                            alpha.start();
                            alpha.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    shareTipsPanel.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    shareTipsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shareContainer.startAnimation(animation);

        } else {
            sharePanel.clearAnimation();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.sharePanel, "alpha", 1, 0);
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Visibility changes only after the 300 ms fade ends, so onBackPressed still
                    // sees the panel as visible during the fade.
                    ProEditAdjustActivity.this.sharePanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            alpha.setDuration(300);
            alpha.start();

            shareContainer.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shareContainer.clearAnimation();
                    shareContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shareContainer.startAnimation(animation);

            // The tips are hidden immediately even if their fade chain is part-way through; the
            // chain's final step sets them invisible again.
            shareTipsPanel.clearAnimation();
            shareTipsPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the filter for selectedFilterId and applies it to the working image at the current
     * intensity; an id with no catalogue entry leaves the preview as it is.
     */
    private void applyCurrentFilter() {
        FilterInfoManager manager = FilterInfoManager.getInstance();
        FilterInfo info = manager.getFilterInfoById(this.selectedFilterId);
        if (info != null) {
            FilterEngineFactory factory = FilterEngineFactory.getInstance(this);
            FilterParams filterParams = factory.createFilterParams(info);
            this.applyFilterEffect(filterParams, info.name);
        }
    }

    /**
     * An original-type filter just points previewBitmap back at workingBitmap on the UI thread.
     * Any other filter runs on a worker thread over a mutable copy of workingBitmap, so previewing
     * does not modify the committed image. The result becomes previewBitmap and is pushed to the
     * GL view on the UI thread. Null params do nothing.
     */
    private void applyFilterEffect(final FilterParams params, final String filterName) {
        if (params != null) {
            try {
                Log.d("TKW", "start  do filter operation:" + filterName);

                if (params.isOriginal) {
                    // The assignment expression sets previewBitmap and passes the same bitmap on,
                    // so an original filter shows the committed image without copying it.
                    this.glSurfaceView.updateOriImage(this.previewBitmap = this.workingBitmap);
                } else {
                    this.showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap workingCopy = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                previewBitmap = FilterApplier.applyFilter(ProEditAdjustActivity.this, workingCopy, params, filterIntensity);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glSurfaceView.updateOriImage(previewBitmap);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // The progress dialog is hidden even when filtering throws, so it
                                // never stays up after a failed render; the UI thread owns it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * URI path: builds an ImageLoader over the given URIs and starts it; results arrive in
     * imageLoadListener.onImagesLoaded, which calls showImage. Exceptions during setup are only
     * printed, which leaves the screen without an image.
     */
    private void loadImages(ArrayList<Uri> sources) {
        try {
            this.imageLoader = new ImageLoader();
            this.imageLoader.setListener(this.imageLoadListener);
            this.imageLoader.setSourceUris(sources);
            this.imageLoader.setSourceType(ImageSourceFactory.getSourceType(1));
            this.imageLoader.startLoading(new ArrayList[]{sources});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the bitmaps exist. It resets previewBitmap to workingBitmap, sizes and places the
     * GL container from computeDisplaySize, creates the GL view with sourceBitmap and adds the
     * comparison overlay. It then picks the done-icon colour, builds the filter list and applies
     * the filter passed in the intent.
     */
    private void showImage() {
        this.previewBitmap = this.workingBitmap;
        Point imageSize = this.computeDisplaySize();
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = imageSize.x;
        params.height = imageSize.y;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Centres horizontally. Vertically it centres within the screen height minus 184 dp, then
        // shifts down 44 dp. With a 1920 px screen, 184 dp = 552 px, 44 dp = 132 px and a 1200 px
        // tall image: (1920 - 552 - 1200) / 2 + 132 = 216 px.
        params.leftMargin = (width - imageSize.x) / 2;
        params.topMargin = (height - DensityUtils.dpToPx(this, 184.0f) - imageSize.y) / 2 + DensityUtils.dpToPx(this, 44.0f);
        this.glContainer.setLayoutParams(params);

        // A new GL view is created on each call. It gets sourceBitmap as its initial image and
        // this activity as its delegate, so rendered results come back to onImageResult.
        this.glSurfaceView = new AdjustGLSurfaceView(this);
        this.glSurfaceView.setBackgroundColor(16777215);
        this.glSurfaceView.setOriImage(this.sourceBitmap);
        this.glSurfaceView.setOperateDelegate(this);
        this.glContainer.addView(this.glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The overlay is created only once and added after the GL view, so it draws above it; the
        // touch listener toggles its visibility.
        if (this.overlayImage == null) {
            this.overlayImage = new ImageView(this);
            this.overlayImage.setScaleType(ImageView.ScaleType.FIT_START);
            this.glContainer.addView(this.overlayImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        this.overlayImage.setImageBitmap(this.sourceBitmap);
        this.overlayImage.setVisibility(View.INVISIBLE);

        // The white done icon is used when the image nearly fills the available area (within 60 dp
        // of the screen width and 214 dp of its height); otherwise the dark one is used.
        if (imageSize.x >= (width - DensityUtils.dpToPx(this, 60.0f)) && imageSize.y >= (height - DensityUtils.dpToPx(this, 214.0f))) {
            this.filterDoneIcon.setImageResource(R.drawable.gr_filter_done_white);
        } else {
            this.filterDoneIcon.setImageResource(R.drawable.gr_filter_done_dark);
        }

        // The list is built before applyCurrentFilter runs; both read workingBitmap, which equals
        // previewBitmap at this point.
        setupFilterList();
        applyCurrentFilter();
    }

    /**
     * Scales the source image to fit a box of screen width minus 16 dp by screen height minus 184
     * dp, keeping its aspect ratio. ratio ends up as the larger of the two per-axis ratios, so the
     * limiting side fills its bound, and small images are scaled up the same way. A 3000 x 4000
     * image in a 1064 x 1600 box gives ratios 2.82 and 2.5, so 2.82 is used and the size is about
     * 1064 x 1418.
     */
    private Point computeDisplaySize() {
        int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(this, 16.0f);
        int maxHeight = getResources().getDisplayMetrics().heightPixels - DensityUtils.dpToPx(this, 184.0f);
        float width = this.sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();

        float widthRatio = width / (float) maxWidth;
        float ratio = widthRatio;
        float heightRatio = height / (float) maxHeight;
        if (widthRatio <= heightRatio) {
            ratio = height / (float) maxHeight;
        }

        return new Point((int) (width / ratio), (int) (height / ratio));
    }

    /**
     * Maps a 0 to 100 slider value to the GL parameter for currentAdjustKey. Nothing happens
     * before the GL view exists or while the filter tab is active. Each key is tested in turn with
     * ==, so at most one branch runs for a given key.
     */
    private void applyAdjustValue(int value) {
        if (this.glSurfaceView != null) {
            if (!isFilterTab) {
                // The raw slider value is stored before any mapping, so adjustValues holds slider
                // positions, not GL parameters.
                adjustValues.put(currentAdjustKey, value);

                if (currentAdjustKey == this.exposureKey) {
                    float k;
                    if (value > 50) {
                        k = (1.5f - 1.0f) / (100 - 50);
                        k = k * (value - 50) + 1.0f;
                    } else {
                        k = (1.0f - 0.7f) / (50 - 0);
                        k = k * (value) + 0.7f;
                    }
                    Log.e(this.logTag, "exposure:" + k);
                }

                // White balance is piecewise linear, with 50 mapping to 1.0. Above 50 it rises
                // 0.01 per step to 1.5 at 100; below 50 it rises 0.006 per step from 0.7 at 0.
                // Value 75 gives 1.25 and value 20 gives 0.82.
                if (currentAdjustKey == this.balanceKey) {
                    float k;
                    if (value > 50) {
                        k = (1.5f - 1.0f) / (100 - 50);
                        k = k * (value - 50) + 1.0f;
                    } else {
                        k = (1.0f - 0.7f) / (50 - 0);
                        k = k * (value) + 0.7f;
                    }
                    Log.e(this.logTag, "balance:" + k);
                    this.glSurfaceView.setWhiteblance(k);
                }

                // Gamma falls as the slider rises: 0 gives 3.0, 25 gives 2.0, 50 gives 1.0 (from
                // the upper branch) and 100 gives 0.3. The lower branch drops 0.04 per step and
                // the upper branch 0.014 per step.
                if (currentAdjustKey == this.brightnessKey) {
                    float k;
                    if (value < 50) {
                        k = (1.0f - 3.0f) / (50 - 0);
                        k = k * (value) + 3.0f;
                    } else {
                        k = (0.3f - 1.0f) / (100 - 50);
                        k = k * (value - 50) + 1.0f;
                    }
                    Log.e(this.logTag, "brightness:" + k);
                    this.glSurfaceView.setGamma(k);
                }

                // Saturation is linear at 0.02 per step: 0 gives 0.0, 50 gives 1.0 and 100 gives
                // 2.0.
                if (currentAdjustKey == this.saturationKey) {
                    float k = (2.0f - 0) / (100 - 0);
                    k = k * (value - 0) + 0.0f;
                    Log.e(this.logTag, "saturation:" + k);
                    this.glSurfaceView.setSaturation(k);
                }

                // Sharpness is linear from -1.0 at 0 to 1.0 at 100, so 50 gives 0.0 and 75 gives
                // 0.5.
                if (currentAdjustKey == this.sharpnessKey) {
                    float k = (1.0f - (-1.0f)) / (100 - 0);
                    k = k * (value - 0) + (-1.0f);
                    Log.e(this.logTag, "sharpeness:" + k);
                    this.glSurfaceView.setSharpness(k);
                }

                // Contrast is linear from 0.5 at 0 to 1.5 at 100, rising 0.01 per step, so 50
                // gives 1.0.
                if (currentAdjustKey == this.contrastKey) {
                    float step = (1.5f - 0.5f) / (100 - 0);

                    float k = step * value + 0.5f;
                    Log.e(this.logTag, "constait:" + k);
                    this.glSurfaceView.setContrast(k);
                }

                // Shadow is the slider as a fraction from 0.0 to 1.0; 30 gives 0.3.
                if (currentAdjustKey == this.shadowKey) {
                    float k = value / 100.0f;
                    Log.e(this.logTag, "Shadow:" + k);
                    this.glSurfaceView.setShadow(k);
                }

                // Highlight is inverted: 0 gives 1.0 and 100 gives 0.0, so 30 gives 0.7.
                if (currentAdjustKey == this.highlightKey) {
                    float k = (100 - value) / 100.0f;
                    Log.e(this.logTag, "Highlight:" + k);
                    this.glSurfaceView.setHighlight(k);
                }

                // Colour temperature is piecewise, with 50 mapping to 6600. Each step size is
                // computed in integer arithmetic before it is stored as a float: (40000 - 6600) /
                // 50 = 668 above the midpoint and (6600 - 1000) / 50 = 112 below, both exact.
                // Value 75 gives 668 * 25 + 6600 = 23300; value 25 gives 112 * 25 + 1000 = 3800.
                if (currentAdjustKey == this.colorTempKey) {
                    float k;
                    if (value > 50) {
                        k = (40000 - 6600) / ((100 - 50));
                        k = k * (value - 50) + 6600;
                    } else {
                        k = (6600 - 1000) / (50 - 0);
                        k = k * (value) + 1000;
                    }

                    Log.e(this.logTag, "Colortemprature:" + k);
                    this.glSurfaceView.setColortemprature(k);
                }

                if (currentAdjustKey == this.cornerKey) {
                }
            }
        }
    }

    /**
     * Returns a new bitmap rotated by degree; createBitmap sizes the output to the rotated bounds,
     * so a 90-degree turn swaps width and height.
     */
    private Bitmap rotateBitmap(Bitmap source, float degree) {
        Matrix matrix = new Matrix();
        int height = source.getHeight();
        int width = source.getWidth();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Mirrors the bitmap with a 3x3 scale matrix: code 0 negates x (left-right mirror) and code 1
     * negates y (top-bottom mirror). Any other code returns null, which rotateClickListener treats
     * as no change. No translation is set because createBitmap shifts the transformed bounds back
     * to the origin.
     */
    private Bitmap flipBitmap(Bitmap source, int orientation) {
        float[] matrixValues = null;
        switch (orientation) {
            case 0: // horizontal
                matrixValues = new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
                break;
            case 1: // vertical
                matrixValues = new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
                break;
        }

        Bitmap target = null;
        if (matrixValues != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrixValues);
            target = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return target;
    }

    /**
     * Shows the loading dialog only if none is tracked, so overlapping operations share one dialog
     * and a single hideProgress closes it for all of them. The cancel listener goes through
     * hideProgress, so the field is cleared and a later call can show a new dialog.
     */
    private void showProgress() {
        String message = InstaCameraApplication.appContext.getResources().getString(R.string.processing_tip);
        if (this.progressDialog == null) {
            this.progressDialog = LoadingDialog.showLoading(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProEditAdjustActivity.this.hideProgress();
                }
            }, false);
        }
    }

    /**
     * Does nothing when no dialog is tracked, so callers such as onBackPressed and onDestroy can
     * call it unconditionally.
     */
    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Calls clear on the shared BitmapHolder that loadImageAsync read from, and drops the
        // loading dialog so it does not outlive the activity.
        super.onDestroy();
        BitmapHolder.getInstance().clear();
        this.hideProgress();
    }

    @Override
    protected void onPause() {
        // A GLSurfaceView has to be told of pause and resume so its render thread follows the
        // activity; the null check covers the time before showImage creates it.
        super.onPause();
        if (this.glSurfaceView != null) {
            this.glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view with the analytics agent on every resume.
        FlurryAgent.onPageView();
        if (this.glSurfaceView != null) {
            this.glSurfaceView.onResume();
        }
    }

    // Called with the image rendered by the GL view, either for saving/sharing or as the new adjusted base.
    @Override
    public void onImageResult(final Bitmap result) {
        // Handling is posted to the UI thread because it touches views and bitmaps the UI also
        // uses. A null or recycled result, or the sourceBitmap object itself, is ignored.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null || result.isRecycled() || result == sourceBitmap) {
                    // Do nothing.
                } else {
                    // Save path: the flag is cleared first, so only this one result is saved. A
                    // mutable copy is kept for the share actions and the file is written; a failed
                    // write shows a toast. On success the media scan runs on a worker thread,
                    // after which the dialog closes and the share sheet opens.
                    if (savePending) {
                        savePending = false;
                        shareBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
                        showProgress();
                        final File file = ImageFileSaver.saveBitmap(result);
                        if (file == null) {
                            hideProgress();
                            Toast.makeText(ProEditAdjustActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            // Set before the scan, so shareImageUri already points at the saved
                            // file when the share sheet opens.
                            shareImageUri = Uri.fromFile(file);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageFileSaver.scanFile(file.getAbsolutePath(), ProEditAdjustActivity.this);
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            Log.v("TKW", " ----- save image succeed.");
                                            animateShareView(true);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    else {
                        // Commit path, reached from the complete button: the rendered image
                        // becomes both working and preview, and the thumbnails are marked stale.
                        // Re-sending currentAdjustValue returns the GL parameter and the stored
                        // slider value to where they were when the item was opened. For example,
                        // brightness opened at 50 and dragged to 70: the image keeps the effect of
                        // 70, then gamma goes back to 1.0 and 50 is stored, so the effect is not
                        // applied twice.
                        filterListLoaded = false;
                        workingBitmap = result;
                        previewBitmap = result;
                        glSurfaceView.updateOriImage(result);
                        applyAdjustValue(currentAdjustValue);
                        logAdjustCommitted(currentAdjustKey);
                    }
                }
            }
        });
    }

    /**
     * Shows the slider as a signed offset from 50: 70 shows "20", 30 shows "-20" and 50 shows "0".
     * The label then follows the thumb: its left margin is 18 dp plus (filterSeekBar's width minus
     * 3 dp) times progress / 100, for example 450 px added for a 900 px track at 50.
     */
    private void updateAdjustLabel(int progress) {
        String text = "";
        if (progress > 50) {
            int p = progress - 50;
            text = String.valueOf(p);
        } else if (progress < 50) {
            int p = 50 - progress;
            text = "-" + String.valueOf(p);
        } else if (progress == 50) {
            text = "0";
        }

        // Shadow and highlight, which start at 0, show the raw value instead. The comparison is by
        // identity and works because currentAdjustKey only ever holds one of the key field
        // instances; before any item is tapped it is null and the signed form is kept.
        if (currentAdjustKey == highlightKey || currentAdjustKey == shadowKey) {
           text = String.valueOf(progress);
        }

        this.adjustProgressLabel.setText(text);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.adjustProgressLabel.getLayoutParams();
        int trackWidth = this.filterSeekBar.getWidth() - DensityUtils.dpToPx(this, 3.0f);
        int progressOffset = (int) (trackWidth * progress / 100.0f);
        params.leftMargin = DensityUtils.dpToPx(this, 18.0f) + progressOffset;
        this.adjustProgressLabel.requestLayout();
        Log.d("TKW", "adjust bar width:" + this.adjustSeekBar.getWidth());
    }

    @Override
    public void onBackPressed() {
        // Dismisses any loading dialog first, then closes the topmost layer: the share sheet, else
        // the adjustment slider bar (which only hides and reverts nothing), else the activity.
        this.hideProgress();
        if (this.sharePanel.getVisibility() == View.VISIBLE) {
            animateShareView(false);
        } else if (this.adjustSeekPanel.getVisibility() == View.VISIBLE) {
            animateBottomBar(false);
        } else {
            this.finish();
        }
    }

    /**
     * The label follows the thumb while dragging, but the filter is re-rendered only when the
     * finger lifts, since each render copies and filters the whole working bitmap on a worker
     * thread.
     */
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ProEditAdjustActivity.this.updateFilterLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ProEditAdjustActivity.this.filterProgressLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Progress 0 to 100 becomes intensity 0.0 to 1.0; 45 gives 0.45.
            ProEditAdjustActivity.this.filterIntensity = progress / 100.0f;
            ProEditAdjustActivity.this.applyCurrentFilter();
            ProEditAdjustActivity.this.filterProgressLabel.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Same thumb-following placement as updateAdjustLabel, but with a 16 dp offset and a track of
     * width minus 33 dp; the text is the raw progress.
     */
    private void updateFilterLabel(int progress) {
        this.filterProgressLabel.setText(String.valueOf(progress));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.filterProgressLabel.getLayoutParams();
        int trackWidth = this.filterSeekBar.getWidth() - DensityUtils.dpToPx(this, 33.0f);
        int progressOffset = (int) (trackWidth * progress / 100.0f);
        params.leftMargin = DensityUtils.dpToPx(this, 16.0f) + progressOffset;
        this.filterProgressLabel.requestLayout();
    }

    /**
     * Unlike the filter slider, every progress change, including the setProgress call in
     * adjustItemClickListener, updates the label and pushes the new value to the GL view at once.
     */
    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ProEditAdjustActivity.this.adjustProgressLabel.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ProEditAdjustActivity.this.adjustProgressLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ProEditAdjustActivity.this.updateAdjustLabel(progress);
            ProEditAdjustActivity.this.applyAdjustValue(progress);
        }
    };

    ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {
        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onImagesLoaded(ArrayList<Bitmap> result, int failCount) {
            // Only the first bitmap is used, and failCount is not read. A null first bitmap closes
            // the screen with an error toast.
            Bitmap bitmap = result.get(0);
            if (bitmap == null) {
                ProEditAdjustActivity.this.hideProgress();
                Toast.makeText(ProEditAdjustActivity.this.getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                ProEditAdjustActivity.this.finish();
            } else {
                ProEditAdjustActivity.this.sourceBitmap = bitmap;
                ProEditAdjustActivity.this.workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (ProEditAdjustActivity.this.sourceBitmap != null) {
                    ProEditAdjustActivity.this.hideProgress();
                    ProEditAdjustActivity.this.showImage();
                }
            }
        }
    };

    /**
     * Switches between the filter and adjust panels; tapping the tab that is already active does
     * nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_filter: {
                    if (!isFilterTab) {
                        animateFilterPanel(true);
                        animateAdjustPanel(false);

                        isFilterTab = true;
                        filterTabButton.setSelected(true);
                        adjustTabButton.setSelected(false);

                        // The thumbnail index is rewound only with a rebuild, which runs only when
                        // the list was marked stale, so thumbnails still rendering keep their slots.
                        if (!filterListLoaded) {
                            filterListLoaded = true;
                            resetFilterList();
                        }
                    }
                }
                break;
                case R.id.btn_adjust: {
                    if (isFilterTab) {
                        // Marks the thumbnails as current when the filter tab is left; a commit in
                        // onImageResult clears the flag, and that is what makes returning to the
                        // tab rebuild them. Leaving also hides the filter strength bar.
                        filterListLoaded = true;

                        animateFilterPanel(false);
                        animateAdjustPanel(true);
                        filterSeekPanel.setVisibility(View.INVISIBLE);

                        isFilterTab = false;
                        filterTabButton.setSelected(false);
                        adjustTabButton.setSelected(true);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onFilterSelected(int index, String name) {
        // Tapping the selected filter again toggles the strength bar, except that the filter named
        // "OR" never shows it. Choosing a different filter shows the bar (again not for "OR"),
        // records the id and re-renders the preview. A bad index or any other exception is printed
        // and ignored.
        Log.v("TKW", " ------ filterSelected:" + name);
        this.logFilterClick(name);
        try {
            // index is a position in filterInfos, which is in the same order as the items added in
            // setupFilterList.
            FilterInfo selectedFilter = this.filterInfos.get(index);
            if (this.selectedFilterId == selectedFilter.id) {
                if (this.filterSeekPanel.getVisibility() != View.VISIBLE && !name.equalsIgnoreCase("OR")) {
                    this.filterSeekPanel.setVisibility(View.VISIBLE);
                } else {
                    this.filterSeekPanel.setVisibility(View.INVISIBLE);
                }
            } else {
                if (name.equalsIgnoreCase("OR")) {
                    this.filterSeekPanel.setVisibility(View.INVISIBLE);
                } else {
                    this.filterSeekPanel.setVisibility(View.VISIBLE);
                }

                // The id is stored before rendering because applyCurrentFilter looks the filter up
                // by selectedFilterId, not by index.
                this.selectedFilterId = selectedFilter.id;
                this.applyCurrentFilter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetFilterList() {
        // Restarts the thumbnail chain from the current workingBitmap: slot 0 gets the plain
        // thumbnail, and filterIndex goes back to 1 before processNextFilterThumb renders the rest
        // at the current filterIntensity.
        filterIndex = 1;
        thumbBitmap = BitmapScaler.scale(this.workingBitmap, DensityUtils.dpToPx(this, 40.0f), DensityUtils.dpToPx(this, 40.0f));
        this.filterListView.placeFilterItem(thumbBitmap, 0);
        processNextFilterThumb();
    }

    // Renders the thumbnail for the next filter in the background; the handler places it and continues.
    private void processNextFilterThumb() {
        // The chain ends once every catalogue entry has been rendered, and the progress dialog is
        // hidden here as well.
        if (filterIndex >= filterInfos.size()) {
            hideProgress();
            return;
        }

        final FilterInfo info = filterInfos.get(filterIndex);
        if (thumbBitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each render filters its own copy, so the shared thumbBitmap stays unfiltered
                    // for the next entry. filterIntensity is read at render time, so moving the
                    // strength slider part-way through the chain changes the later thumbnails.
                    Bitmap bitmap = thumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    FilterParams params = FilterEngineFactory.getInstance(ProEditAdjustActivity.this).createFilterParams(info);
                    Bitmap result = FilterApplier.applyFilter(ProEditAdjustActivity.this, bitmap, params, filterIntensity);
                    // The result goes through the handler, whose handleMessage places it and then
                    // starts the next render, so only one render of this chain runs at a time.
                    Message message = Message.obtain(handler, 0, result);
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Static with a weak reference, so queued thumbnail messages do not keep a finished activity
     * alive; a collected activity or a null message is dropped. A null bitmap ends the chain,
     * because processNextFilterThumb is then not called again.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<ProEditAdjustActivity> activityRef;

        public ActivityHandler(ProEditAdjustActivity activity) {
            activityRef = new WeakReference<ProEditAdjustActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProEditAdjustActivity activity = activityRef.get();
            if (activity == null || msg == null) {
                return;
            }

            final Bitmap bitmap = (Bitmap)msg.obj;
            if (bitmap != null) {
                // Posting to glContainer puts the placing of the thumbnail and the start of the
                // next render on the view's UI queue.
                activity.glContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.placeFilterThumb(bitmap);
                        activity.processNextFilterThumb();
                    }
                });
            }
        }
    }

    /**
     * Created during field initialisation, while the activity is built on the main thread, so the
     * handler uses the main Looper and handleMessage runs on the UI thread.
     */
    ActivityHandler handler = new ActivityHandler(ProEditAdjustActivity.this);

    /**
     * Next filterInfos slot to render and place. It starts at 1 so slot 0 keeps the unfiltered
     * thumbnail, and resetFilterList rewinds it to 1.
     */
    int filterIndex = 1;

    private void placeFilterThumb(Bitmap bitmap) {
        // The post-increment places the bitmap in the current slot, then advances filterIndex for
        // the bounds check in processNextFilterThumb.
        this.filterListView.placeFilterItem(bitmap, filterIndex++);
    }

    @Override
    public void onShareAction(String buttonId, Object extra) {
        // String-id counterpart of shareClickListener for the share scroll view, with ids matched
        // case-insensitively. Each target needs shareBitmap, except messenger, which needs
        // shareImageUri; both exist only after a successful save. An unknown or null id does
        // nothing.
        if (buttonId != null) {
            if (buttonId.equalsIgnoreCase("SHARE_FB")) {
                if (this.shareBitmap != null)
                    shareFacebook(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if (this.shareImageUri != null)
                    shareFacebookMessenger(this.shareImageUri);
            } else if (buttonId.equalsIgnoreCase("SHARE_QQ")) {
                if (this.shareBitmap != null)
                    shareQq(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_WECHAT")) {
                if (this.shareBitmap != null)
                    shareWechat(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_TIMELINE")) {
                if (this.shareBitmap != null)
                    shareMoments(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_SINA")) {
                if (this.shareBitmap != null)
                    shareWeibo(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_TWITTER")) {
                if (this.shareBitmap != null)
                    shareTwitter(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_TUMBLR")) {
                if (this.shareBitmap != null)
                    shareTumblr(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_TALK")) {
                if (this.shareBitmap != null)
                    shareKakaoTalk(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_LINE")) {
                if (this.shareBitmap != null)
                    shareLine(this.shareBitmap);
            } else if (buttonId.equalsIgnoreCase("SHARE_INSTAGRAM")) {
                if (this.shareBitmap != null)
                    shareInstagram(this.shareBitmap);
            }
        }
    }

    /**
     * Rotate and flip transform previewBitmap, so repeated presses add up (two rotations give 180
     * degrees) and a filter preview is transformed too. The result is shown but not committed:
     * workingBitmap stays as it was until done or save, and close restores it when the rotate key
     * is active.
     */
    private View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bitmap bitmap = null;
            switch (v.getId()) {
                case R.id.btn_rotate_right: {
                    bitmap = rotateBitmap(previewBitmap, 90);
                }
                break;
                case R.id.btn_flip_h: {
                    bitmap = flipBitmap(previewBitmap, 0);
                }
                break;
                case R.id.btn_flip_v: {
                    bitmap = flipBitmap(previewBitmap, 1);
                }
                break;
            }

            // A null from flipBitmap or an unknown view id is ignored, and a result replaces only
            // previewBitmap.
            if (bitmap != null && bitmap != workingBitmap) {
                previewBitmap = bitmap;
                glSurfaceView.updateOriImage(previewBitmap);
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // savePending is set before the GL view is asked to render, so the resulting
            // onImageResult saves the image and opens the share sheet.
            ProEditAdjustActivity.this.savePending = true;
            ProEditAdjustActivity.this.glSurfaceView.saveImage();
            ProEditAdjustActivity.this.logFilterSaved();
            ProEditAdjustActivity.this.logEvent("Saved_Photo");

            if (ProEditAdjustActivity.this.previewBitmap != null) {
                workingBitmap = previewBitmap;
            }

            // The reset matches applyCurrentFilterDone: strength bar hidden, slider back to 70
            // with intensity 0.7, id 10000, list selection cleared and thumbnails re-rendered from
            // the committed image.
            filterSeekPanel.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterIntensity = 0.7f;
            selectedFilterId = 10000;
            filterListView.cancelSelected();
            resetFilterList();

            // Counts saves in preferences. showRatingDialog runs 1000 ms later on this thread's
            // looper, reads the count and prompts only from the third save on.
            int rateTimes = PreferenceStore.get("SavePhotoTimes", 0);
            ++rateTimes;
            PreferenceStore.put("SavePhotoTimes", rateTimes);
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    showRatingDialog();
                }
            }, 1000);
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches the share buttons by view id; each target runs only once a save has set
            // shareBitmap, or shareImageUri for messenger.
            switch (v.getId()) {
                case R.id.btn_share_fb: {
                    if (shareBitmap != null)
                        shareFacebook(shareBitmap);
                }
                break;
                case R.id.btn_share_fb_message: {
                    if (shareImageUri != null)
                        shareFacebookMessenger(shareImageUri);
                }
                break;
                case R.id.btn_share_instagram: {
                    if (shareBitmap != null)
                        shareInstagram(shareBitmap);
                }
                break;
                case R.id.btn_share_line: {
                    if (shareBitmap != null)
                        shareLine(shareBitmap);
                }
                break;
                case R.id.btn_share_twitter: {
                    if (shareBitmap != null)
                        shareTwitter(shareBitmap);
                }
                break;
                case R.id.btn_share_weibo: {
                    if (shareBitmap != null)
                        shareWeibo(shareBitmap);
                }
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close reverts: in rotate mode it shows workingBitmap again; otherwise it re-sends
            // currentAdjustValue, which restores both the GL parameter and the stored slider value
            // to their state when the item was opened.
            switch (v.getId()) {
                case R.id.btn_close: {
                    // reset
                    if (currentAdjustKey == rotateKey) {
                        glSurfaceView.updateOriImage(workingBitmap);
                    } else {
                        applyAdjustValue(currentAdjustValue);
                    }
                }
                break;
                case R.id.btn_complet: {
                    // savePending is false here, so the render returned to onImageResult takes the
                    // commit path rather than the save path.
                    glSurfaceView.saveImage();
                }
            }
            // Close and complete both end by hiding the slider bar.
            animateBottomBar(false);
        }
    };

    private View.OnClickListener adjustItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag string becomes currentAdjustKey and the item's text becomes the title. The
            // rotate key shows the rotate buttons instead of the slider. Other keys load their
            // stored value into currentAdjustValue and the slider, and the slider's listener then
            // applies it to the GL view. The slider bar slides in last.
            currentAdjustKey = v.getTag().toString();
            logAdjustSelected(currentAdjustKey);

            AdjustButtomItemView itemView = (AdjustButtomItemView) v;
            funcTitleView.setText(itemView.getText());

            if (currentAdjustKey == rotateKey) {
                rotatePanel.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                rotatePanel.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // Unboxing an absent key would throw, so every tag key needs a default in
                // initAdjustItems, and all eight item keys have one.
                int progress = adjustValues.get(currentAdjustKey);
                currentAdjustValue = progress;
                adjustSeekBar.setProgress(progress);
            }

            animateBottomBar(true);
        }
    };

    private void logAdjustSelected(String adjustment) {
        // Reports the tapped adjustment key to both trackers; logAdjustCommitted below does the
        // same for a committed adjustment.
        EventTracker.trackSelect(adjustment);
        AnalyticsLogger.logSelect(adjustment);
    }

    private void logAdjustCommitted(String adjustment) {
        EventTracker.trackCommit(adjustment);
        AnalyticsLogger.logCommit(adjustment);
    }

    private void logFilterClick(String filterName) {
        // Sends the tapped filter's name to both analytics services; any exception is printed, so
        // analytics cannot interrupt filter selection.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Click", params);
            Log.v(this.logTag, "Filter_Click" + filterName);

            Answers answer = Answers.getInstance();
            CustomEvent event = new CustomEvent("Filter_Click").putCustomAttribute("Filter", filterName);
            answer.logCustom(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logFilterSelected() {
        try {
            // Reports the filter at selectedFilterIndex; the range guard means an empty catalogue
            // logs nothing.
            if (selectedFilterIndex >= 0 && selectedFilterIndex < this.filterInfos.size()) {
                FilterInfo info = this.filterInfos.get(selectedFilterIndex);
                String filterName = info.name;
                HashMap<String, String> params = new HashMap<>();
                params.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Selected", params);
                Log.v(this.logTag, "Filter_Selected" + filterName);

                Answers answer = Answers.getInstance();
                CustomEvent event = new CustomEvent("Filter_Selected").putCustomAttribute("Filter", filterName);
                answer.logCustom(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logFilterSaved() {
        try {
            // Same as logFilterSelected, except the guard starts at 1, so slot 0 is never reported
            // as saved.
            if (selectedFilterIndex > 0 && selectedFilterIndex < this.filterInfos.size()) {
                FilterInfo info = this.filterInfos.get(selectedFilterIndex);
                String filterName = info.name;
                HashMap<String, String> params = new HashMap<>();
                params.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Saved", params);
                Log.v(this.logTag, "Filter_Saved" + filterName);

                Answers answer = Answers.getInstance();
                CustomEvent event = new CustomEvent("Filter_Saved").putCustomAttribute("Filter", filterName);
                answer.logCustom(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logEvent(String eventName) {
        // Sends an event with no parameters to both analytics services; failures are dropped
        // without a trace.
        try {
            FlurryAgent.logEvent(eventName);
            Answers answer = Answers.getInstance();
            CustomEvent event = new CustomEvent(eventName);
            answer.logCustom(event);
        } catch (Exception ex) {
        }
    }

    private void shareLine(Bitmap bitmap) {
        // Each share helper below follows this pattern: show the loading dialog, log an event,
        // hand the bitmap to ShareHelper, and hide the dialog in the callback whether the share
        // succeeded, failed or was cancelled.
        this.showProgress();
        this.logEvent("PhotoSharebyLine");
        ShareHelper.shareToLine(this, bitmap, "sync_line", null, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareTwitter(Bitmap bitmap) {
        this.showProgress();
        this.logEvent("PhotoSharebytwitter");
        ShareHelper.shareToTwitter(this, bitmap, "sync_twitter", null, getResources().getString(R.string.app_name), new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareWeibo(Bitmap bitmap) {
        this.showProgress();
        this.logEvent("PhotoSharebySinaweibo");
        ShareHelper.shareToWeibo(this, bitmap, "sync_sina", null, getResources().getString(R.string.app_name), new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareQq(Bitmap bitmap) {
        this.showProgress();
        this.logEvent("PhotoSharebyQQ");
        ShareHelper.shareToQq(this, bitmap, "sync_qq", null, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareMoments(Bitmap bitmap) {
        this.showProgress();
        this.logEvent("PhotoSharebyMonent");
        ShareHelper.shareToMoment(this, bitmap, "sync_moment", null, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareWechat(Bitmap bitmap) {
        this.showProgress();
        this.logEvent("PhotoSharebyWechat");
        ShareHelper.shareToWechat(this, bitmap, "sync_wechat", null, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareInstagram(Bitmap bitmap) {
        this.showProgress();
        String appName = getResources().getString(R.string.app_name);
        this.logEvent("PhotoSharebyInstagram");
        ShareHelper.shareToInstagram(this, bitmap, "sync_instagram", appName, appName, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareFacebook(Bitmap bitmap) {
        this.showProgress();
        String appName = getResources().getString(R.string.app_name);
        this.logEvent("PhotoSharebyFacebook");
        ShareHelper.shareToFacebook(this, bitmap, "sync_facebook", null, appName, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareFacebookMessenger(Uri imagePath) {
        // Unlike the other targets, this one shares by file URI and shows no dialog; the event is
        // logged even when the URI is null. 30013 is the request code passed to the messenger
        // call.
        final int MESSENGER_REQ_CODE = 30013;
        if (imagePath != null) {
            ShareToMessengerParams params = ShareToMessengerParams.newBuilder(imagePath, "image/jpeg").build();
            MessengerUtils.shareToMessenger(this, MESSENGER_REQ_CODE, params);
        }
        this.logEvent("PhotoSharebyFacebookMessage");
    }

    private void shareTumblr(Bitmap bitmap) {
        this.showProgress();
        String appName = getResources().getString(R.string.app_name);
        this.logEvent("PhotoSharebyTumblr");
        ShareHelper.shareToTumblr(this, bitmap, "sync_tumblr", appName, appName, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private void shareKakaoTalk(Bitmap bitmap) {
        this.showProgress();
        String appName = getResources().getString(R.string.app_name);
        this.logEvent("PhotoSharebyKakaoTalk");
        ShareHelper.shareToKakaoTalk(this, bitmap, "sync_kakaotalk", appName, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(boolean succeed, boolean cancelled) {
                ProEditAdjustActivity.this.hideProgress();
            }
        });
    }

    private AlertDialog ratingDialog = null;

    // Asks for a rating after enough saves, unless already rated or the locale is Chinese.
    private void showRatingDialog() {
        int rateTimes = PreferenceStore.get("SavePhotoTimes", 0);
        if (PreferenceStore.get("hasRateInSaveShareView1", false) ||
            Locale.getDefault().getLanguage().compareTo("zh") == 0) {
            return;
        }

        // Zero means no prompt has been dismissed yet; the cancel and ok buttons store the current
        // time here, which restarts the wait.
        long lastRatingAlertTime = PreferenceStore.get( "showfivestaralerttime",0L);
        long currentTime =System.currentTimeMillis();
        long duration =currentTime - lastRatingAlertTime;
        // Proceeds only after at least three saves, and then either when no prompt time has ever
        // been stored or when more than a week (6.048E8 ms) has passed since the last prompt.
        if (rateTimes >= 3 && (lastRatingAlertTime == 0 || (duration > 6.048E8 ) ) )
        {

            // Compares which against the five star view ids to get a count of 1 to 5, or 0 for
            // anything else. Fewer than five opens a follow-up dialog showing that many filled
            // stars. Five rates the app at once and sets the rated flag, which makes every later
            // call return early.
            DialogInterface.OnClickListener ratingListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    int stars = 0;

                    switch (which) {
                        case R.id.dialog_five_star_0:
                            stars=1;
                            break;
                        case R.id.dialog_five_star_1:
                            stars=2;
                            break;
                        case R.id.dialog_five_star_2:
                            stars=3;
                            break;
                        case R.id.dialog_five_star_3:
                            stars=4;
                            break;
                        case R.id.dialog_five_star_4:
                            stars=5;
                            break;
                        default:
                            stars =0;
                            break;
                    }

                    if(stars != 5)
                    {
                        final int starsnumber = stars;
                        new DialogBuilder.DialogBuilderHolder(ProEditAdjustActivity.this).setLayout(R.layout.dialog_five_star2).setViewListener(new DialogBuilder.DialogViewListener(){
                            @Override
                            public void onBindView(View v) {
                                int[] starViews = {R.id.dialog_five_star_0,R.id.dialog_five_star_1,R.id.dialog_five_star_2,R.id.dialog_five_star_3,R.id.dialog_five_star_4};

                                // The first starsnumber views get the filled icon, and with 0
                                // stars none change. starsnumber is at most 4 on this path, so the
                                // index stays inside the five-element array.
                                for (int i = 0 ;i<starsnumber;i++){
                                    ImageView starView = (ImageView)v.findViewById(starViews[i]);
                                    starView.setImageResource(R.drawable.icon_star_f);
                                }

                            }
                        }).setClickListener(R.id.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try
                                {
                                    dialog.dismiss();
                                    // Ok resets the save count and records the time, so the next
                                    // prompt needs three more saves and more than a week.
                                    PreferenceStore.put("SavePhotoTimes", 0);
                                    PreferenceStore.put("showfivestaralerttime",System.currentTimeMillis());
                                    AnalyticsLogger.logEvent("FiveStarClick", "CLICK_BUTTON", String.format("%d STAR",starsnumber));
                                }
                                catch (Exception e)
                                {
                                    Crashlytics.logException(e);
                                }
                            }
                        }).setClickListener(R.id.dialog_five_star_4,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping the fifth star in the follow-up dialog rates the app and
                                // marks it rated, like the direct five-star path.
                                dialog.dismiss();
                                AppRater.rate(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                                PreferenceStore.put("hasRateInSaveShareView1", true);
                                AnalyticsLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                            }
                        }).setCancelable(true).create().show();
                    }
                    else
                    {
                        AppRater.rate(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                        PreferenceStore.put("hasRateInSaveShareView1", true);
                        AnalyticsLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                    }
                }
            };

            final DialogInterface.OnClickListener ratingAlertListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel on the first dialog resets the counter and stamps the time, the same
                    // as ok on the follow-up dialog.
                    dialog.dismiss();
                    PreferenceStore.put("SavePhotoTimes", 0);
                    PreferenceStore.put("showfivestaralerttime", System.currentTimeMillis());
                    AnalyticsLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                }
            };

            try
            {
                    // Every star view in the first dialog routes to ratingListener. Any exception
                    // while building or showing the dialog goes to the crash logger instead of
                    // propagating.
                    new DialogBuilder.DialogBuilderHolder(ProEditAdjustActivity.this).setLayout(R.layout.dialog_five_star).setClickListener(R.id.btn_cancel,ratingAlertListener)
                            .setClickListener(R.id.dialog_five_star_0, ratingListener).setClickListener(R.id.dialog_five_star_1,ratingListener)
                            .setClickListener(R.id.dialog_five_star_2,ratingListener).setClickListener(R.id.dialog_five_star_3,ratingListener)
                            .setClickListener(R.id.dialog_five_star_4,ratingListener).create().show();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }

        }
    }


}
