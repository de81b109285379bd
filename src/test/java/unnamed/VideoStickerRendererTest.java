/*
 * Drives VideoStickerRenderer without a real GL context. Robolectric's GLES20 shadow is extended
 * to keep the last buffer passed to glVertexAttribPointer, and the renderer's private
 * stickerPlayers and liquifyRenderers are read by reflection. The first test covers object
 * lifetimes: sticker players appear as soon as a pack is set, liquify effects only once the
 * surface is created and sized, and pausing clears both. It also checks that drawing with a
 * detected face fills the liquify parameters and hands every second frame to the recorder. The
 * second test checks the viewport and the cropped texture coordinates for each preview ratio, in
 * both portrait and landscape.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedor.fotobeautyengine.FaceDynamicPoints;

import android.opengl.GLES20;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumPreviewRatio;
import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;
import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo.LiquifyFacePart;
import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo.LiquifyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStickerRendererTest.DrawnCoords.class)
public class VideoStickerRendererTest {

    // GL as Robolectric has it, keeping the last vertex attribute data drawn: the quad's texture coordinates.
    @Implements(GLES20.class)
    public static class DrawnCoords extends ShadowGLES20 {
        /**
         * Static, so it holds the buffer from the most recent call by any renderer in the test.
         */
        static FloatBuffer last;

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer data) {
            // Relies on the renderer passing a FloatBuffer; any other buffer type would fail this
            // cast.
            last = (FloatBuffer) data;
        }
    }

    private final VideoStickerRenderer renderer =
            new VideoStickerRenderer(RuntimeEnvironment.getApplication(), new CameraGLSurfaceView.a() { });

    /**
     * Looks the field up on VideoStickerRenderer itself, so a renamed field makes the test fail.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = VideoStickerRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static FaceLiquifyInfo info(LiquifyType type, LiquifyFacePart part, float strength) {
        FaceLiquifyInfo info = new FaceLiquifyInfo();
        info.a = type;
        info.b = part;
        info.c = strength;
        return info;
    }

    /**
     * Runs the surface setup in order: creation first, then the camera frame size, then the view
     * size. The GL and config arguments are null because no real context exists.
     */
    private void sized(int incomingWidth, int incomingHeight, int viewWidth, int viewHeight) {
        renderer.onSurfaceCreated(null, null);
        renderer.setIncomingSize(incomingWidth, incomingHeight);
        renderer.onSurfaceChanged(null, viewWidth, viewHeight);
    }

    @Test
    public void frameRunsStickersAndLiquifyAndRecordsEverySecondFrame() throws Exception {
        StickerPack pack = new StickerPack();
        // Both sticker folders exist on disk, and setting the pack creates one player per sticker
        // id.
        for (int id : new int[] {7, 9}) {
            StickerItem item = new StickerItem();
            item.id = id;
            item.path = RuntimeEnvironment.getApplication().getCacheDir() + "/sticker" + id;
            new File(item.path).mkdirs();
            pack.stickers.add(item);
        }
        FaceLiquifyInfo eyes = info(LiquifyType.Liquify_BULGE, LiquifyFacePart.Liquify_Face_EYES, 0f);
        FaceLiquifyInfo nose = info(LiquifyType.Liquify_STRETCH, LiquifyFacePart.Liquify_Face_NOSE, 0.5f);
        FaceLiquifyInfo chin = info(LiquifyType.Liquify_PINCH, LiquifyFacePart.Liquify_Face_CHIN, 0.5f);
        pack.liquifyInfos.addAll(Arrays.asList(eyes, nose, chin));

        renderer.setStickerPack(pack, null, false);
        assertEquals(2, ((Map<?, ?>) field(renderer, "stickerPlayers")).size());
        // Liquify effects are not built until the surface is created and sized.
        assertNull(field(renderer, "liquifyRenderers"));
        sized(480, 640, 720, 1280);
        List<?> effects = (List<?>) field(renderer, "liquifyRenderers");
        // The effect class follows type and part: bulge on the eyes gives LiquifyEyeCheek, stretch
        // gives LiquifyStretch and pinch gives LiquifyPinch.
        assertEquals(Arrays.asList(LiquifyEyeCheek.class, LiquifyStretch.class, LiquifyPinch.class),
                Arrays.asList(effects.get(0).getClass(), effects.get(1).getClass(), effects.get(2).getClass()));

        renderer.setEffectEnabled(true);
        renderer.faceDetected = true;
        // Eight x,y points and three extra values, set against a 480x640 frame.
        renderer.facePoints = new FaceDynamicPoints(
                new float[] {160, 120, 160, 360, 0, 0, 0, 0, 320, 240, 0, 0, 480, 240, 0, 0}, new float[] {320, 40, 80});
        List<Integer> recorded = new ArrayList<>();
        renderer.frameSink = new FrameRecorder() {
            @Override
            public void submit(FrameInfo frame, EnumPreviewRatio ratio, int rotation) {
                recorded.add(frame.textureId);
            }
        };
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Two draws record one frame, carrying the input texture id.
        assertEquals(Arrays.asList(renderer.inputTextureId), recorded);
        assertEquals(0.75f, eyes.g, 1e-6);
        assertEquals(0.25f, eyes.j, 1e-6);
        // These expected values are points scaled by the frame size: eyes.k is 40/640, and nose.k
        // is strength 0.5 times 320/640, which is 0.25.
        assertEquals(40f / 640, eyes.k, 1e-6);
        assertEquals(0.5f, nose.g, 1e-6);
        assertEquals(0.5f * 320 / 640, nose.k, 1e-6);
        assertEquals(1f, chin.k, 0f);

        renderer.onPause();
        // This third draw, after onPause, adds no recorded frame.
        renderer.onDrawFrame(null);
        assertEquals(1, recorded.size());
        // Pausing empties the sticker players and drops the liquify effects.
        assertTrue(((Map<?, ?>) field(renderer, "stickerPlayers")).isEmpty());
        assertNull(field(renderer, "liquifyRenderers"));

        // setFaceLiquify with true builds the effects again without another sizing call. Bulge on
        // the mouth gives LiquifyBulge, unlike bulge on the eyes.
        renderer.setFaceLiquify(Arrays.asList(eyes, info(LiquifyType.Liquify_BULGE, LiquifyFacePart.Liquify_Face_MOUSE, 0f)), true);
        effects = (List<?>) field(renderer, "liquifyRenderers");
        assertEquals(LiquifyBulge.class, effects.get(1).getClass());
    }

    @Test
    public void viewportAndTextureCoordsFollowTheRatio() {
        sized(480, 640, 720, 1280);
        // In a 720x1280 view, square and 4:3 viewports are centred vertically: (1280-720)/2 = 280
        // and (1280-960)/2 = 160. Each d equals (1 - 480*w/h/640)/2 for that viewport's width and
        // height. For fullscreen, 480*720/1280 = 270, and 270/640 gives 0.421875, so d is
        // 0.2890625. Ratio_none fills the view but keeps the 4:3 crop.
        Object[][] cases = {
                {EnumPreviewRatio.Ratio_one2one, new int[] {0, 280, 720, 720}, 0.125f},
                {EnumPreviewRatio.Ratio_four2three, new int[] {0, 160, 720, 960}, 0.21875f},
                {EnumPreviewRatio.Ratio_fullscreen, new int[] {0, 0, 720, 1280}, 0.2890625f},
                {EnumPreviewRatio.Ratio_none, new int[] {0, 0, 720, 1280}, 0.21875f}};
        for (Object[] c : cases) {
            renderer.setPreviewRatio((EnumPreviewRatio) c[0]);
            renderer.onDrawFrame(null);
            assertArrayEquals(c[0].toString(), (int[]) c[1], renderer.viewportRect);
            float d = (float) c[2];
            assertArrayEquals(new float[] {d, 0, 1 - d, 0, d, 1, 1 - d, 1}, coords(), 1e-6f);
            // The shadow's captured buffer equals createTextureCoordBuffer, proving the draw used
            // those coordinates.
            assertArrayEquals(coords(), drawn(), 0f);
        }
        // A wide frame on a wide view crops top and bottom instead and centres the viewport across.
        renderer.setIncomingSize(640, 480);
        renderer.onSurfaceChanged(null, 1280, 720);
        renderer.setPreviewRatio(EnumPreviewRatio.Ratio_one2one);
        renderer.onDrawFrame(null);
        // For a 640x480 frame in a 1280x720 view, the square viewport is centred across at
        // (1280-720)/2 = 280. The crop moves to the second coordinate: 480/640 leaves 0.75, so
        // 0.125 is cut at each end.
        assertArrayEquals(new int[] {280, 0, 720, 720}, renderer.viewportRect);
        assertArrayEquals(new float[] {0, 0.125f, 1, 0.125f, 0, 0.875f, 1, 0.875f}, coords(), 1e-6f);
    }

    private float[] coords() {
        return values(renderer.createTextureCoordBuffer());
    }

    private static float[] drawn() {
        return values(DrawnCoords.last);
    }

    /**
     * Rewinds to position 0 and reads the four u,v pairs. This leaves the buffer's position at 8.
     */
    private static float[] values(FloatBuffer buffer) {
        float[] values = new float[8];
        buffer.position(0);
        buffer.get(values);
        return values;
    }
}
