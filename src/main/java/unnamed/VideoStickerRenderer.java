/*
 * Runs each camera frame through a chain of GL stages: face tracking, optional stickers, a beauty
 * filter and per-face liquify warps, then draws a cropped quad into the framebuffer, with an
 * optional face-swap overlay and a watermark for photo capture. Most setters only store state such
 * as the pending filter type, sticker pack, liquify settings or background bitmap. GL objects are
 * created in onSurfaceCreated, sized in onSurfaceChanged and released in onPause, so the chain can
 * be rebuilt from the stored state after the surface is recreated. Each stage's output texture
 * becomes the next stage's input, and every second frame that passes the early checks is offered
 * to frameSink for recording.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.util.Log;

import com.brinedor.fotobeautyengine.FaceDynamicPoints;
import com.brinedor.fotobeautyengine.WATERMARKPOSITION;
import com.brinedor.fotobeautyengine.WaterMarkImp;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.Rotation;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;
import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

/**
 * 美型摄像机的渲染
 */
public class VideoStickerRenderer extends BaseVideoRenderer implements FaceTracker.FaceTrackerListener {

    static {
        // Loads the native library when the class is first initialized; a caught Exception is only
        // printed, so class setup continues.
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context context;
    private String watermarkPath;
    /**
     * Kept with backgroundBitmapRef so onSurfaceCreated can hand both to a newly created face-swap
     * renderer.
     */
    private ImageMask bitmapMask;

    /*
    顶点，纹理坐标
     */
    private final FloatBuffer vertexBuffer;
    /**
     * Like vertexBuffer, a direct buffer handed to the beauty and liquify stages each frame; the
     * final quad instead uses the cropped coordinates from createTextureCoordBuffer.
     */
    private final FloatBuffer textureBuffer;

    private int surfaceWidth; // 实际的view的大小
    private int surfaceHeight;

    private GlShaderProgram stickerShader = null;

    // Image filters
    private LiquifyEffect beautyFilter = null; // 美颜滤镜
    /**
     * Type of the filter now held in beautyFilter; it changes only in onDrawFrame once a filter
     * for pendingFilterType has been created, and onSurfaceCreated uses it to rebuild the filter
     * after a pause.
     */
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE currentFilterType = null;
    private BaseVideoRender.Face_Effect_Mode faceEffectMode;
    /**
     * Type requested through setBeautyFilterType; while it is null no filter is created and the
     * beauty stage is skipped.
     */
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE pendingFilterType = null;
    private float beautyIntensity = 1.0f; // 滤镜变化强度，也就是美颜效果的度

    // window
    private CameraGLSurfaceView.EnumCameraCaptureState captureState = CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private CameraGLSurfaceView.EnumPreviewRatio previewRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_none;
    /**
     * Clear color used by drawFrameBuffer, so framebuffer areas outside the viewport show it;
     * alpha is always 1.
     */
    private float clearRed = 0f;
    private float clearBlue = 0f;
    private float clearGreen = 0f;

    // Stickers
    private StickerPack stickerPack = null;
    /**
     * When true, drawFrameBuffer skips the face-swap overlay; the setter also forwards it to
     * stickerRenderer.
     */
    private boolean faceSwapDisabled = false;

    private boolean effectEnabled = false; // 是否添加特效
    private boolean renderEnabled = true;

    private int pendingFrames = 0;
    private boolean recordingEnabled = false;

    /**
     * Filled by loadStickerPlayers and emptied by releaseStickerPlayers; passed to stickerRenderer
     * on every frame.
     */
    private HashMap<String, StickerPlayer> stickerPlayers = new HashMap<>();
    /**
     * Supplied by the caller of setStickerPack; this class only rewinds and pauses them and passes
     * them to stickerRenderer.
     */
    private HashMap<String, MediaPlayer> mediaPlayers = null;

    // Face detection 人脸识别
    private FaceTracker faceTracker = null;
    private StickerRenderer stickerRenderer = null;
    private RenderNotifier.RenderListener renderListener = null;
    private PhotoCapture.PhotoCaptureListener photoListener = null;

    // Face swap
    private FaceSwapRenderer faceSwapRenderer = null;
    /**
     * Result of the last setMaskBitmap call; face swap is drawn only while this is true.
     */
    private boolean faceSwapReady = false;
    /**
     * If the bitmap has been collected, get() returns null and applyBitmapEffect sets
     * faceSwapReady to false.
     */
    private WeakReference<Bitmap> backgroundBitmapRef = null;

    private boolean captureRequested = false;

    // Watermark
    private int watermarkTexture = -1;
    /**
     * watermarkTexture is -1 while no watermark texture is loaded; the bitmap's pixel size is kept
     * here for scaling at capture time.
     */
    private int watermarkWidth, watermarkHeight;
    private WaterMarkImp watermark = null;
    private boolean watermarkVisible = true;

    // Liquify
    private List<LiquifyEffect> liquifyRenderers = null;
    /**
     * Parallel to liquifyRenderers: entry i configures renderer i, so both lists must keep the
     * same order and size for updateLiquifyInfo to run.
     */
    private List<FaceLiquifyInfo> liquifyInfos = new ArrayList<>();

    /**
     * Sized in onSurfaceChanged to one int per incoming pixel.
     */
    IntBuffer pixelBuffer = null;

    /**
     * Flipped once per drawn frame in onDrawFrame; a frame is recorded only when the flip makes it
     * true.
     */
    private boolean frameToggle = true;

    /**
     * 将选择的stickerItem放入stickerPlayers中，用来当做选项--构造StringMap<String, StickItem>这样的容器
     * @param pack
     */
    private void loadStickerPlayers(StickerPack pack) {
        // Cleared first, so a null pack or a pack without stickers leaves the map empty.
        stickerPlayers.clear();
        if (pack == null || pack.stickers == null) {
            return;
        }
        for (int i = 0; i < pack.stickers.size(); ++i) {
            StickerItem item = pack.stickers.get(i);
            StickerPlayer player = new StickerPlayer();

            // The item is reset even when its player then fails to load.
            item.frameIndex = 0;
            item.ready = false;

            try {
                // A load that returns false adds nothing; only loaded players are prepared, set to
                // loop when the item asks for it, and stored.
                if (player.load(context, item.path, 24, true, null)) {
                    player.prepare();
                    if (item.looping) {
                        player.setLooping(); // repeat played
                    }
                    // Keyed by the id as a decimal string, e.g. id 7 gives "7"; a later item with
                    // the same id replaces the earlier entry in the map.
                    stickerPlayers.put(String.format("%d", item.id), player);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed item is skipped; the items after it still load.
            }
        }
    }

    /**
     * 构造函数，在给定的context中构造renderer
     */
    public VideoStickerRenderer(Context ctx, CameraGLSurfaceView.a surfaceView) {
        // The base class is constructed first; this class then reads its fields such as
        // incomingWidth, framebufferIds and the coordinate buffers.
        super(ctx, surfaceView);
        DebugLogger.log("ClassNotFound Test", "BeautyCameraSurfaceRenderer super() finish");
        context = ctx;

        // Four bytes per float in native byte order in a direct buffer, the form
        // glVertexAttribPointer and the filter stages read; position is reset to 0 after filling
        // so reads begin at the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureGeometry.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TextureGeometry.TEXTURE_COORDS).position(0);

        //====================
        // 美颜相关
        pendingFilterType = null;
        // Both start null, so no beauty filter exists until setBeautyFilterType sets a pending
        // type and the next onDrawFrame creates it.
        currentFilterType = null;

        DebugLogger.log("ClassNotFound Test", "BeautyCameraSurfaceRenderer finish");
    }

    /**
     * 设置液化参数
     * @param infos
     * @param inThread
     */
    public void setFaceLiquify(List<FaceLiquifyInfo> infos, boolean inThread) {
        // Current liquify renderers and sticker players are released before the new settings
        // replace the old ones.
        releaseLiquify();
        releaseStickerPlayers();

        // liquifyInfos gets the same entry objects, so the values updateLiquifyInfo writes into
        // them each frame are visible through the caller's list as well.
        liquifyInfos.clear();
        for (int i = 0; i < infos.size(); ++i) {
            liquifyInfos.add(infos.get(i));
        }

        // Renderers are built here only when inThread is true; otherwise onSurfaceCreated builds
        // them from liquifyInfos.
        if (inThread) {
            createLiquifyRenderers(infos);
        }
        // Tells the listener that the set of effects changed.
        if (renderListener != null) {
            renderListener.onChanged();
        }
    }

    /**
     * 释放液化滤镜
     */
    public void releaseLiquify() {
        // Setting the list to null makes onDrawFrame and updateLiquifyInfo skip liquify until
        // createLiquifyRenderers runs again; liquifyInfos is left as it is.
        if (liquifyRenderers != null) {
            for (int i = 0; i < liquifyRenderers.size(); ++i) {
                liquifyRenderers.get(i).release();
            }
            liquifyRenderers = null;
        }
    }

    private void createLiquifyRenderers(List<FaceLiquifyInfo> infos) {
        // A null or empty list leaves liquifyRenderers as it was.
        if (infos == null || infos.size() == 0) {
            return;
        }
        liquifyRenderers = new ArrayList<>();

        for (int i = 0; i < infos.size(); ++i) {
            FaceLiquifyInfo info = infos.get(i);
            LiquifyEffect renderer = null;
            // Chooses the renderer class by info.a; a bulge whose info.b is eyes or cheek uses
            // LiquifyEyeCheek, for which updateLiquifyInfo fills info.g to info.j from left and
            // right landmarks, and any other bulge uses LiquifyBulge.
            switch (info.a) {
                case Liquify_STRETCH:
                    renderer = new LiquifyStretch();
                    break;
                case Liquify_BULGE:
                    if (info.b == FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES
                            || info.b == FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHEEK) {
                        renderer = new LiquifyEyeCheek();
                    } else {
                        renderer = new LiquifyBulge();
                    }
                    break;
                case Liquify_PINCH:
                    renderer = new LiquifyPinch();
                    break;
                case Liquify_SWIRL:
                    renderer = new LiquifySwirl();
                    break;
            }
            if (renderer != null) {
                renderer.init();
            }
            // Sizes are passed height first, as onSurfaceChanged and updateIncomingSize also do
            // for the liquify renderers.
            renderer.setIncomingSize(incomingHeight, incomingWidth);
            // Renderers are appended in the order of infos, which is what pairs them by index with
            // liquifyInfos.
            liquifyRenderers.add(renderer);
        }
    }

    /**
     * 将人脸坐标传给液化器，进行液化操作
     * @param points
     */
    private void updateLiquifyInfo(FaceDynamicPoints points) {
        // Runs only with face points and one renderer per info; renderer i then receives info i.
        if (points != null && liquifyRenderers != null && liquifyRenderers.size() == liquifyInfos.size()) {
            for (int i = 0; i < liquifyInfos.size(); ++i) {
                LiquifyEffect renderer = liquifyRenderers.get(i);
                FaceLiquifyInfo info = liquifyInfos.get(i);

                // Pinch uses a fixed info.k of 1.0; other types get the face-relative size from
                // computeLiquifyScale.
                if (info.a == FaceLiquifyInfo.LiquifyType.Liquify_PINCH) {
                    info.k = 1.0f;
                } else {
                    info.k = computeLiquifyScale(info, points);
                }

                // Eyes and cheeks write the left landmark into info.g and info.h and the right one
                // into info.i and info.j, each mirrored and normalized, x against incomingHeight
                // and y against incomingWidth: x 160 with incomingHeight 640 gives (640 - 160) /
                // 640 = 0.75. These read the facePoints field, not the points argument.
                if (info.b == FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES) {
                    info.g = (incomingHeight - facePoints.getLeftEye().getX()) / incomingHeight;
                    info.h = (incomingWidth - facePoints.getLeftEye().getY()) / incomingWidth;
                    info.i = (incomingHeight - facePoints.getRightEye().getX()) / incomingHeight;
                    info.j = (incomingWidth - facePoints.getRightEye().getY()) / incomingWidth;
                } else if (info.b == FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHEEK) {
                    info.g = (incomingHeight - facePoints.getLeftCheek().getX()) / incomingHeight;
                    info.h = (incomingWidth - facePoints.getLeftCheek().getY()) / incomingWidth;
                    info.i = (incomingHeight - facePoints.getRightCheek().getX()) / incomingHeight;
                    info.j = (incomingWidth - facePoints.getRightCheek().getY()) / incomingWidth;
                } else {
                    // Other parts take a single normalized point from getFacePartPosition.
                    PointF p = getFacePartPosition(info, points);
                    info.g = p.x;
                    info.h = p.y;
                }

                // The info is pushed to its renderer every frame before that renderer draws.
                renderer.setLiquifyInfo(info);
            }
        }
    }

    private PointF getFacePartPosition(FaceLiquifyInfo info, FaceDynamicPoints points) {
        // Returns null without inputs; its only caller passes non-null values.
        if (info == null || points == null) {
            return null;
        }
        PointF position = new PointF();

        switch (info.b) {
            // Eyes and cheek leave the point at (0, 0); updateLiquifyInfo fills those parts itself
            // and does not call here for them.
            case Liquify_Face_EYES: {
            }
            break;
            case Liquify_Face_NOSE: {
                // Same mirroring and normalization as in updateLiquifyInfo: x from incomingHeight
                // minus the landmark x, y from incomingWidth minus the landmark y.
                position.x = (incomingHeight - facePoints.getNoseTip().getX()) / incomingHeight;
                position.y = (incomingWidth - facePoints.getNoseTip().getY()) / incomingWidth;
            }
            break;
            case Liquify_Face_MOUSE: {
                position.x = (incomingHeight - facePoints.getMouth().getX()) / incomingHeight;
                position.y = (incomingWidth - facePoints.getMouth().getY()) / incomingWidth;
            }
            break;
            case Liquify_Face_CHEEK: {
            }
            break;
            case Liquify_Face_CHIN: {
                position.x = (incomingHeight - facePoints.getChin().getX()) / incomingHeight;
                position.y = (incomingWidth - facePoints.getChin().getY()) / incomingWidth;
            }
            break;
            case LIQUIFY_FACE_FOREHEAD: {
                position.x = (incomingHeight - facePoints.getForehead().getX()) / incomingHeight;
                position.y = (incomingWidth - facePoints.getForehead().getY()) / incomingWidth;
            }
            break;
        }

        return position;
    }

    /* -------------------------------------------------------------------------------------------
     计算液化范围（相对于输入高度）
    */
    private float computeLiquifyScale(FaceLiquifyInfo info, FaceDynamicPoints facePoints) {
        // Returns 0 without inputs.
        if (info == null || facePoints == null) {
            return 0f;
        }

        float scale = 0.0f;
        // An info.c above 0.001 scales the whole face width, e.g. c 0.5 with face width 200 gives
        // 100; otherwise each part takes a default width from one of its landmark rectangles.
        boolean defaultStrength = !(info.c > 0.001f);

        if (!defaultStrength) {
            scale = info.c * facePoints.getFaceRect().getWidth();
        } else {
            switch (info.b) {
                case Liquify_Face_EYES: {
                    scale = facePoints.getLeftEyeRect().getWidth();
                }
                break;
                case Liquify_Face_NOSE: {
                    // The nose default comes from the lip rectangle, at 80% of its width.
                    scale = facePoints.getLipRect().getWidth() * 0.8f;
                }
                break;
                case Liquify_Face_MOUSE: {
                    scale = facePoints.getLipRect().getWidth();
                }
                break;
                case Liquify_Face_CHEEK: {
                    scale = facePoints.getFaceRect().getWidth() / 3;
                }
                break;
                case Liquify_Face_CHIN: {
                    scale = facePoints.getFaceRect().getWidth();
                }
                break;
                case LIQUIFY_FACE_FOREHEAD: {
                    scale = facePoints.getFaceRect().getWidth() / 2;
                }
                break;
            }
        }

        // The result is relative to incomingHeight: 100 with incomingHeight 640 gives 0.15625.
        return scale / incomingHeight;
    }

    /**
     * set whether the watermark is visible
     * @param visible
     */
    public void setWatermarkVisible(boolean visible) {
        // Read when the watermark is set up in onSurfaceChanged and again at each photo capture.
        watermarkVisible = visible;
    }

    public void setWatermarkPath(String path) {
        // Only stored; the watermark is loaded from this path in the next onSurfaceChanged.
        watermarkPath = path;
    }

    public void setFaceEffectMode(BaseVideoRender.Face_Effect_Mode mode) {
        // Read by drawFrameBuffer, which draws face swap only in Mode_Swap.
        faceEffectMode = mode;
    }

    public void setBeautyFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        // Only records the request; onDrawFrame replaces the filter on the GL thread.
        pendingFilterType = type;
    }

    public void setBeautyIntensity(float intensity) {
        // Applied on every frame the filter renders, so a change shows on the next frame.
        beautyIntensity = intensity;
    }

    /**
     * You can enable/disable video effect (turn sticker on/off) with this method
     * @param enabled
     */
    public void setEffectEnabled(boolean enabled) {
        // Read each frame by onDrawFrame before the sticker stage.
        effectEnabled = enabled;
    }

    /**
     * Trigger saving the frame
     * @param requested whether the next drawn frame should be captured
     */
    public void setCaptureRequested(boolean requested) {
        // Consumed by the next drawFrameBuffer that has a photo listener, which then sets it back
        // to false.
        captureRequested = requested;
    }

    public void setRenderListener(RenderNotifier.RenderListener listener) {
        // Notified by the setters that change effects, and handed to stickerRenderer when that
        // renderer is created.
        renderListener = listener;
    }

    public void setPhotoListener(PhotoCapture.PhotoCaptureListener photoListener) {
        // Without a listener, capture requests stay pending.
        this.photoListener = photoListener;
    }

    /**
     * 使用静态的image进行贴图等操作
     * @param bitmap
     * @param mask
     */
    public void setBackgroundBitmap(Bitmap bitmap, ImageMask mask) {
        // Liquify settings and sticker players are cleared first, so a background bitmap replaces
        // those effects.
        releaseLiquify();
        liquifyInfos.clear();
        releaseStickerPlayers();

        // With a null bitmap or mask nothing is applied, and the earlier bitmapMask and
        // backgroundBitmapRef are kept.
        if (bitmap != null && mask != null) {
            applyBitmapEffect(bitmap, mask);
            bitmapMask = mask;
            backgroundBitmapRef = new WeakReference<>(bitmap);
        }
    }

    /**
     * 将bitmap和mask交给换脸渲染器
     * @param bitmap
     * @param mask
     */
    public void applyBitmapEffect (Bitmap bitmap, ImageMask mask) {
        // Before onSurfaceCreated has made faceSwapRenderer, or with a null input, face swap is
        // marked not ready.
        if (bitmap != null && mask != null && faceSwapRenderer != null) {
            faceSwapReady = faceSwapRenderer.setMaskBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), mask);
        } else {
            faceSwapReady = false;
        }

        if (renderListener != null) {
            renderListener.onChanged();
        }
    }

    public void setFaceSwapDisabled(boolean off) {
        // Stored for drawFrameBuffer and forwarded at once if a sticker renderer exists.
        faceSwapDisabled = off;
        if (stickerRenderer != null) {
            stickerRenderer.setFaceSwapDisabled(off);
        }
    }

    /**
     * 设置stickPack和mediaPlayer
     * @param pack
     * @param players
     * @param inThread
     */
    public void setStickerPack(StickerPack pack, HashMap<String, MediaPlayer> players, boolean inThread) {
        // Old liquify renderers and sticker players are released before the new pack is stored.
        releaseLiquify();
        releaseStickerPlayers();

        stickerPack = pack;
        mediaPlayers = players;

        // New players load right away; onSurfaceCreated loads them again from stickerPack after a
        // pause.
        loadStickerPlayers(pack);

        // A pack replaces liquifyInfos with its own list; a null pack leaves liquifyInfos
        // unchanged.
        if (pack != null) {
            liquifyInfos.clear();
            for (int i = 0; i < pack.liquifyInfos.size(); ++i) {
                liquifyInfos.add(pack.liquifyInfos.get(i));
            }
            // As in setFaceLiquify, renderers are built here only when inThread is true.
            if (inThread) {
                createLiquifyRenderers(pack.liquifyInfos);
            }
        }

        // An existing sticker renderer gets the new media players now; one created later gets them
        // in onSurfaceCreated.
        if (stickerRenderer != null) {
            stickerRenderer.setMediaPlayers(mediaPlayers);
        }
        if (renderListener != null) {
            renderListener.onChanged();
        }
    }

    /**
     * 暂停并释放所有stickerPlayers
     */
    private void releaseStickerPlayers() {
        // Each player is paused before it is released; null entries are skipped.
        Iterator<Map.Entry<String, StickerPlayer>> iter = stickerPlayers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, StickerPlayer> entry = iter.next();
            StickerPlayer player = entry.getValue();
            if (player != null) {
                player.pause();
                player.release();
            }
        }
        // Emptied so released players are not passed to stickerRenderer.
        stickerPlayers.clear();
    }

    public void setRecordingEnabled(boolean enabled) {
        recordingEnabled = enabled;
    }

    /**
     * 设置清屏背景色
     * @param red
     * @param green
     * @param blue
     */
    public void setClearColor(float red, float green, float blue) {
        // Takes effect in the next drawFrameBuffer.
        clearRed = red;
        clearGreen = green;
        clearBlue = blue;
    }

    public void setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState state) {
        captureState = state;
    }

    public void setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio ratio) {
        // Read each frame by createTextureCoordBuffer, computeViewport and frame submission.
        previewRatio = ratio;
    }

    /**
     * 暂停时释放着色器、滤镜和各渲染器
     */
    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        // The base class pauses first; the releases below free GL objects and players so
        // onSurfaceCreated can build them anew.
        super.onPause();
        Log.e("VideoStickerSurfaceRenderer", "notifyPausing~~~~");

        if (stickerShader != null) {
            // stickerShader keeps its reference, but onSurfaceCreated always replaces it.
            stickerShader.release(true);  // 释放着色器
        }

        // currentFilterType is kept, so onSurfaceCreated recreates a filter of the same type.
        if (beautyFilter != null) {
            beautyFilter.release();
            beautyFilter = null;
        }

        releaseLiquify(); // 释放液化滤镜

        if (faceTracker != null) {
            faceTracker.release();
            faceTracker = null;
        }

        // Sticker players are released only when a sticker renderer existed; onSurfaceCreated
        // reloads them with the new renderer.
        if (stickerRenderer != null) {
            stickerRenderer.release();
            stickerRenderer = null;
            this.releaseStickerPlayers(); // 将所有的sticker清空
        }

        if (faceSwapRenderer != null) {
            faceSwapRenderer.release();
            faceSwapRenderer = null;
        }

        // Media players go back to the start and pause; they are not released here.
        rewindMediaPlayers();

        if (stickerPack != null) {
            stickerPack.release();
        }

        // The watermark is dropped; onSurfaceChanged loads it again from watermarkPath.
        watermarkTexture = -1;
        watermark = null;
    }

    /**
     * 将所有MediaPlayer回到开头并暂停
     */
    private void rewindMediaPlayers() {
        if (mediaPlayers != null) {
            for (Map.Entry<String, MediaPlayer> entry : mediaPlayers.entrySet()) {
                MediaPlayer mp = entry.getValue();
                // Each player has its own try, so one that throws, for example in a state where
                // seeking is not allowed, does not stop the others.
                try {
                    mp.seekTo(0);
                    mp.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建着色器、滤镜和各渲染器
     */
    @Override
    @SuppressLint("NewApi")
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Pass-through program: the vertex shader forwards position and texture coordinate
        // unchanged, and the fragment shader outputs the color sampled from inputImageTexture.
        stickerShader = new GlShaderProgram("attribute highp vec4 position;\nattribute highp vec4 inputTextureCoordinate;\n \nvarying highp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        // Rebuilds the filter of the last active type with the stored intensity, for example after
        // onPause released it.
        if (beautyFilter == null && currentFilterType != null) {
            beautyFilter = GPUImageBeautyFilterFactory.a(context, currentFilterType);
            beautyFilter.init();
            beautyFilter.setEnabled(true);
            beautyFilter.setIntensity(beautyIntensity);
        }

        // Liquify renderers come from the stored settings, which also covers settings given with
        // inThread false.
        if (liquifyInfos != null && liquifyInfos.size() > 0) {
            createLiquifyRenderers(liquifyInfos);
        }

        if (faceTracker == null) {
            faceTracker = new FaceTracker();
            faceTracker.init();
            // The tracker is started with this renderer as its FaceTrackerListener.
            faceTracker.start(dataPath, mirrored, this);
        }

        if (stickerRenderer == null) {
            stickerRenderer = new StickerRenderer();
            stickerRenderer.init();
            stickerRenderer.loadResources();
            stickerRenderer.setRenderListener(renderListener);

            // Players are loaded again because onPause released them along with the old sticker
            // renderer.
            loadStickerPlayers(stickerPack);
            stickerRenderer.setMediaPlayers(mediaPlayers);
        }

        if (faceSwapRenderer == null) {
            faceSwapRenderer = new FaceSwapRenderer();
            // A background bitmap set earlier goes to the new face-swap renderer; if the weak
            // reference was cleared, faceSwapReady becomes false.
            if (backgroundBitmapRef != null && bitmapMask != null) {
                applyBitmapEffect(backgroundBitmapRef.get(), bitmapMask);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        super.onSurfaceChanged(gl, width, height);

        surfaceWidth = width;
        surfaceHeight = height;

        DebugLogger.log("VideoStickerSurfaceRenderer", "mSurfaceWidth = " + surfaceWidth + ", mSurfaceHeight = " + surfaceHeight);
        DebugLogger.log("VideoStickerSurfaceRenderer", "mIncomingHeight = " + incomingHeight + ", mIncomingWidth = " + incomingWidth);

        // One int per incoming pixel, e.g. 480 by 640 gives 307200 entries.
        pixelBuffer = IntBuffer.allocate(incomingWidth * incomingHeight);

        // The shared viewport manager gets the actual view size.
        ViewportManager.getInstance().setSurfaceSize(surfaceWidth, surfaceHeight);

        if (beautyFilter != null) {
            beautyFilter.setSurfaceSize(width, height);
        }

        if (liquifyRenderers != null) {
            for (int i = 0; i < liquifyRenderers.size(); ++i) {
                liquifyRenderers.get(i).setSurfaceSize(width, height);
                // Liquify renderers get the view size, then the incoming size with height first.
                liquifyRenderers.get(i).setIncomingSize(incomingHeight, incomingWidth);
            }
        }

        if (faceTracker != null) {
            faceTracker.setRotation(rotation);
            faceTracker.setIncomingSize(incomingHeight, incomingWidth);
        }
        if (stickerRenderer != null) {
            stickerRenderer.setIncomingSize(incomingHeight, incomingWidth);
            stickerRenderer.setOutputSize(incomingHeight, incomingWidth);
        }
        if (faceSwapRenderer != null) {
            faceSwapRenderer.setIncomingSize(incomingHeight, incomingWidth);
            faceSwapRenderer.setSurfaceSize(surfaceWidth, surfaceHeight);
        }

        // A watermark is set up only when a path is set and a Bitmap comes back for it; the
        // texture id and the bitmap's pixel size are kept for scaling at capture time.
        Bitmap bitmap = GPUImageBeautyFilterFactory.a(context, watermarkPath);
        if (watermarkPath != null && bitmap != null) {
            watermark = new WaterMarkImp();
            WatermarkManager.getInstance().setWatermark(watermark);
            WatermarkManager.getInstance().setVisible(watermarkVisible);
            watermarkTexture = TextureLoader.loadTexture(bitmap, -1, true);
            watermarkWidth = bitmap.getWidth();
            watermarkHeight = bitmap.getHeight();
            watermark.setTexInfo(watermarkTexture, bitmap.getWidth(), bitmap.getHeight());
            // The first video size is the incoming size, height first; a capture later replaces it
            // with the surface size.
            watermark.setVideoSize(incomingHeight, incomingWidth);
            watermark.setPosition(WATERMARKPOSITION.POSITION_RIGHTTOP, false);
        }
    }

    private void updateFaceData () {
        // Feeds the current input texture to the tracker and runs detection; onDrawFrame calls
        // this before stickers and liquify, which read faceDetected and facePoints.
        if (faceTracker != null) {
            faceTracker.setInputTexture(inputTextureId);
            faceTracker.detect();
        }
    }

    /**
     * 将sticker的内容传给StickerRenderer
     */
    private void renderStickers (int textureId) {
        // All sticker state is passed again every frame before rendering, so setter changes reach
        // the renderer without extra calls; onDrawFrame then reads its output texture.
        if (stickerRenderer != null) {
            stickerRenderer.setFaceDetected(faceDetected);
            stickerRenderer.setStickerPlayers(stickerPlayers);
            stickerRenderer.setFacePoints(facePoints);
            stickerRenderer.setStickerPack(stickerPack);
            stickerRenderer.render(textureId);
        }
    }

    private void drawFrameBuffer(int textureId, FloatBuffer vertexCoords, FloatBuffer textureCoords) {

        // Draws into the first framebuffer through the viewport computeViewport has just set;
        // clearing first gives the area outside that viewport the clear color.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glViewport(viewportRect[0], viewportRect[1], viewportRect[2], viewportRect[3]);
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        stickerShader.use();
        vertexCoords.position(0);
        // Each vertex has two tightly packed floats; four vertices drawn as a triangle strip cover
        // the quad.
        GLES20.glVertexAttribPointer(stickerShader.getAttribLocation("position"),
                2, GLES20.GL_FLOAT, false, 0, vertexCoords);
        GLES20.glEnableVertexAttribArray(stickerShader.getAttribLocation("position"));
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(stickerShader.getAttribLocation("inputTextureCoordinate"),
                2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(stickerShader.getAttribLocation("inputTextureCoordinate"));

        // A textureId of -1 draws without binding a texture.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(stickerShader.getUniformLocation("inputImageTexture"), 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(stickerShader.getAttribLocation("position"));
        GLES20.glDisableVertexAttribArray(stickerShader.getAttribLocation("inputTextureCoordinate"));

        // Unbinds the texture so later stages start with nothing bound on this target.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The face-swap overlay is drawn from sourceTextureId only when swap is not disabled, a
        // mask was accepted and the mode is Mode_Swap; the render rectangle uses incomingHeight as
        // its width.
        if (!faceSwapDisabled && faceSwapReady && faceEffectMode == BaseVideoRender.Face_Effect_Mode.Mode_Swap) {
            int[] rectRender = new int[] {0, 0, incomingHeight, incomingWidth};
            int[] rectWindow = new int[] {0, 0, surfaceWidth, surfaceHeight};
            faceSwapRenderer.render(faceDetected, sourceTextureId, rectRender, rectWindow);
        }

        if (captureRequested && photoListener != null) { // 版权水印
            if (watermark != null && watermarkVisible) {
                // Scales the watermark from incoming size to surface size, e.g. 120 px wide with
                // surfaceWidth 1080 and incomingHeight 720 becomes 180 px; these values replace
                // those set in onSurfaceChanged.
                int scaledWidth = (int) ((float) (watermarkWidth * surfaceWidth) / incomingHeight);
                int scaledHeight = (int) ((float) (watermarkHeight * surfaceHeight) / incomingWidth);
                watermark.setTexInfo(watermarkTexture, scaledWidth, scaledHeight);
                watermark.setVideoSize(surfaceWidth, surfaceHeight);

                watermark.draw();
            }
            // Cleared before the capture call so each request captures one frame; the watermark
            // was drawn just before, so it is part of the captured image.
            captureRequested = false;
            DebugLogger.capturePhoto(surfaceWidth, surfaceHeight, photoListener);
        }
    }

    @Override
    public void updateIncomingSize() {
        // The beauty filter takes width first, while the liquify renderers take height first, as
        // elsewhere in this class.
        if (beautyFilter != null) {
            beautyFilter.setIncomingSize(incomingWidth, incomingHeight);
        }
        if (liquifyRenderers != null) {
            for (int i = 0; i < liquifyRenderers.size(); ++i) {
                liquifyRenderers.get(i).setIncomingSize(incomingHeight, incomingWidth);
            }
        }
    }

    /**
     * 每一帧的渲染：人脸检测、贴纸、美颜、液化，然后绘制到FBO并提交录制
     * @param gl
     */
    @Override
    @SuppressLint("NewApi")
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // Nothing is drawn while paused or before the view has a size, and frameToggle is not
        // flipped on these frames.
        if (paused || viewHeight <= 0 || viewWidth <= 0) {
            return;
        }

        updateFaceData();  // 人脸检测

        // sticker stuff
        int frameTexture = faceTracker.getOutputTexture();
        // The tracker's output texture starts the chain; stickers replace it only when enabled and
        // their output id is positive.
        if (effectEnabled) {
            renderStickers(frameTexture);
            if (stickerRenderer.getOutputTexture() > 0) {
                frameTexture = stickerRenderer.getOutputTexture();
            }
        }

        // A new filter is made only when a different type is pending; if creation returns null,
        // currentFilterType keeps its old value and the swap is tried again next frame.
        if (currentFilterType != pendingFilterType && pendingFilterType != null) {
            if (beautyFilter != null) {
                beautyFilter.release();
            }
            beautyFilter = null;
            beautyFilter = GPUImageBeautyFilterFactory.a(context, pendingFilterType);
            if (beautyFilter != null) {
                beautyFilter.init();
                beautyFilter.setEnabled(true);
                beautyFilter.setIncomingSize(incomingWidth, incomingHeight);
                currentFilterType = pendingFilterType;
            }
        }

        // beauty filter
        if (beautyFilter != null && pendingFilterType != null) {
            // The filter runs only while a type is pending; its output replaces the frame texture
            // only when that id is positive.
            beautyFilter.setIntensity(beautyIntensity);
            beautyFilter.render(frameTexture, vertexBuffer, textureBuffer);
            if (beautyFilter.getOutputTexture() > 0) {
                frameTexture = beautyFilter.getOutputTexture();
            }
        }

        // liquifying
        if (liquifyRenderers != null && facePoints != null && faceDetected) {
            // Each liquify renderer takes the previous one's output, in list order, so several
            // warps stack on one frame.
            updateLiquifyInfo(facePoints);
            for (int i = 0; i < liquifyRenderers.size(); ++i) {
                LiquifyEffect renderer = liquifyRenderers.get(i);
                renderer.render(frameTexture, vertexBuffer, textureBuffer);
                frameTexture = renderer.getOutputTexture();
            }
        }

        // Null when the view has no size, in which case the framebuffer draw below is skipped.
        FloatBuffer textureCoordBuffer = createTextureCoordBuffer(); // 纹理坐标

        // draw to FBO
        computeViewport(previewRatio); // 根据预览比例计算视口
        // The quad is drawn with the coordinates cropped to the preview ratio.
        if (textureCoordBuffer != null) {
            drawFrameBuffer(frameTexture, vertexBuffer, textureCoordBuffer);
        }

        // frameToggle starts true, so the first drawn frame flips it to false and is not recorded;
        // the second, fourth and so on are.
        frameToggle = !frameToggle;
        if (frameToggle) {
            // Record a frame
            synchronized (this) {
                // frameSink is read under this object's lock; the frame goes out with
                // vertexCoordBuffer and texCoordBuffer from updateTextureCoords and the processed
                // texture, not the cropped quad drawn above.
                if (frameSink != null) {
                    WatermarkManager.getInstance().setProgram(stickerShader, false);
                    WatermarkManager.getInstance().setVertexBuffer(vertexBuffer);
                    if (frameTexture > 0) {
                        FrameRecorder.FrameInfo frame = new FrameRecorder.FrameInfo(vertexCoordBuffer, this.texCoordBuffer,
                                frameTexture, incomingWidth, incomingHeight);
                        frameSink.submit(frame, previewRatio, 0);
                    }
                }
            }
        }
    }

    /**
     * 根据预览比例计算居中的视口
     * @param ratio
     */
    private void computeViewport(CameraGLSurfaceView.EnumPreviewRatio ratio) {
        float previewAspectRatio;
        // Aspect values are height over width: 1:1 gives 1.0, 4:3 gives 1.333, and any other ratio
        // uses the view's own, so the viewport fills the view.
        if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            previewAspectRatio = 1.0F;
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
            previewAspectRatio = 1.3333334F;
        } else {
            previewAspectRatio = (float) viewHeight / viewWidth;
        }

        float surfaceAspectRatio = (float) viewHeight / viewWidth;
        int w, h;
        // Fits the largest rectangle of that aspect inside the view and centres it, e.g. a
        // 1080x1920 view at 1:1: 1.778 > 1.0, so w = 1080, h = 1080 and offsetY = 420; at 4:3, h =
        // 1440 and offsetY = 240.
        if (surfaceAspectRatio > previewAspectRatio) {
            w = viewWidth;
            h = (int)(w * previewAspectRatio);
        } else {
            h = viewHeight;
            w = (int)(h / previewAspectRatio);
        }

        float offsetX = (viewWidth - w) / 2.0F;
        float offsetY = (viewHeight - h) / 2.0F;
        // Offsets are truncated to whole pixels.
        viewportRect[0] = (int) offsetX;
        viewportRect[1] = (int) offsetY;
        viewportRect[2] = w;
        viewportRect[3] = h;
    }

    /**
     * 根据当前的ratio,将texture的纹理坐标刷新
     * @return
     */
    public FloatBuffer createTextureCoordBuffer () {
        FloatBuffer textureCoords = null;
        // Returns null before the view has a size.
        if (viewHeight == 0 || viewWidth == 0) {
            return null;
        }

        // Height over width as in computeViewport; Ratio_none and any ratio not listed keep the
        // 4:3 default.
        float previewAspectRatio = 1.3333334F;
        switch(previewRatio) {
            case Ratio_four2three:
                previewAspectRatio = 1.3333334F;
                break;
            case Ratio_one2one:
                previewAspectRatio = 1.0f;
                break;
            case Ratio_fullscreen:
                previewAspectRatio = (float) viewHeight / viewWidth;
                break;
        }

        float[] baseTextures = TextureGeometry.BASE_TEXTURE_COORDS;
        int iw = incomingWidth;
        int ih = incomingHeight;
        // e.g. an incoming 480x640 frame at 4:3 (0.75 < 1.333) gives keptHeight=360,
        // deltaH=(640-360)/1280=0.21875.
        if ((float)iw / ih < previewAspectRatio) { // 当前的宽高比不够时，裁掉横向多余部分
                // Trims deltaH from both ends of the x texture coordinates, entries 0, 2, 4 and 6.
                int keptHeight = (int) (iw / previewAspectRatio);
                float deltaH = (float) (ih - keptHeight) / (ih * 2);
                float[] croppedCoords = new float[]{baseTextures[0] + deltaH, baseTextures[1],
                        baseTextures[2] - deltaH, baseTextures[3],
                        baseTextures[4] + deltaH, baseTextures[5],
                        baseTextures[6] - deltaH, baseTextures[7]};
                // FloatBuffer.wrap gives a heap buffer over the array, made anew on each call.
                textureCoords = FloatBuffer.wrap(croppedCoords);
        } else {
            // Otherwise the y coordinates, entries 1, 3, 5 and 7, are trimmed, e.g. 1280x720 at
            // 4:3: 1.778 is not below 1.333, so keptWidth = 960 and deltaW = (1280 - 960) / 2560 =
            // 0.125.
            int keptWidth = (int)(previewAspectRatio * ih); // 按比例算出需要的宽度，裁掉纵向多余部分
            float deltaW = (float) (iw - keptWidth) / (iw * 2);
            float[] croppedCoords = new float[]{baseTextures[0], baseTextures[1] + deltaW,
                    baseTextures[2], baseTextures[3] + deltaW,
                    baseTextures[4], baseTextures[5] - deltaW,
                    baseTextures[6], baseTextures[7] - deltaW};
            textureCoords = FloatBuffer.wrap(croppedCoords);
        }
        textureCoords.position(0);

        return textureCoords;
    }

    /**
     * 设置旋转和翻转，然后刷新坐标
     * @param rotationIn
     * @param flipHorizontalIn
     * @param flipVerticalIn
     */
    public void setRotation(Rotation rotationIn, boolean flipHorizontalIn, boolean flipVerticalIn) {
        // Stored into base class fields; the coordinate buffers are then refilled for the incoming
        // size.
        this.flipHorizontal = flipHorizontalIn;
        this.flipVertical = flipVerticalIn;

        this.rotation = rotationIn; // 换向后重新将坐标数据压入buffer
        updateTextureCoords(incomingWidth, incomingHeight);
    }

    /**
     * 刷新顶点和纹理坐标缓冲
     * @param outputWidth
     * @param outputHeight
     */
    @Override
    public void updateTextureCoords(float outputWidth, float outputHeight) {
        // A zero size leaves both buffers as they were.
        if (outputWidth == 0 || outputHeight == 0) {
            return;
        }

        // Mirrored output uses flippedVertexCoords; texture coordinates come from the 180-degree
        // table without flips.
        float[] newVertexCoords = mirrored ? flippedVertexCoords : vertexCoords;
        float[] newTexCoords = TextureGeometry.getRotatedCoords(Rotation.ROTATION_180, false, false);


        // Buffers are cleared, refilled and rewound to 0 so readers such as frame submission start
        // at the first coordinate.
        vertexCoordBuffer.clear();
        vertexCoordBuffer.put(newVertexCoords).position(0);
        texCoordBuffer.clear();
        texCoordBuffer.put(newTexCoords).position(0);
    }

    /**
     * 增加FrameCount计数
     */
    @Override
    public void tickFrameCounter() {
        frameCount++;
        // frameCount is not reset here, so once it passes maxFrames every later tick calls
        // onFrameLimitReached: with maxFrames 100, the 101st tick and each one after.
        if (frameCount > maxFrames) {
            onFrameLimitReached();
        }
    }
}
