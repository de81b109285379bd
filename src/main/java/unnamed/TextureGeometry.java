package unnamed;

import jp.co.cyberagent.android.gpuimage.export.Rotation;

/**
 * Texture coordinates of the full quad (bottom-left, bottom-right, top-left, top-right) and their
 * rotations and flips.
 */
public class TextureGeometry {

    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * The same array, not a copy: writing either changes both.
     */
    public static final float[] BASE_TEXTURE_COORDS = TEXTURE_COORDS;

    public static float[] getRotatedCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = TEXTURE_COORDS[i];
            float y = TEXTURE_COORDS[i + 1];
            // One quarter turn per step: NORMAL, ROTATION_90, ROTATION_180, ROTATION_270.
            for (int turn = 0; turn < rotation.ordinal(); turn++) {
                // Each turn maps (x, y) to (y, 1 - x): bottom-left (0, 0) becomes (0, 1).
                float t = x;
                x = y;
                y = 1f - t;
            }
            // Flips apply after the turns.
            coords[i] = flipHorizontal ? 1f - x : x;
            coords[i + 1] = flipVertical ? 1f - y : y;
        }
        return coords;
    }
}
