/*
 * Applies white balance, colour temperature, gamma, contrast, saturation, shadow/highlight and
 * sharpening to a bitmap in software, and shows the result in an image view. updateOriImage keeps
 * the full image and a copy no larger than 1024 px on its longest side. Each setter stores one
 * parameter and re-renders that preview at once, on the calling thread. saveImage runs the same
 * render over the full image and hands the new bitmap to the delegate. The parameters are not
 * reset when the image changes, so a new image is shown with the current settings.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import unnamed.ImageResultListener;

// Shows the working photo with the eight adjustments, computed on the CPU; saveImage() renders it at full size.
public class AdjustGLSurfaceView extends ImageView {
    /**
     * Longest side, in pixels, of the bitmap rendered for display.
     */
    private static final int PREVIEW_SIZE = 1024;
    private Bitmap oriImage;
    private Bitmap previewImage;
    private ImageResultListener delegate;
    /**
     * These defaults are neutral: every curve is then the identity, and the saturation,
     * shadow/highlight and sharpening steps are skipped.
     */
    private float whiteBalance = 1f, gamma = 1f, saturation = 1f, sharpness = 0f, contrast = 1f;
    private float shadow = 0f, highlight = 1f, temperature = 6600f;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOriImage(Bitmap bitmap) {
        updateOriImage(bitmap);
    }

    public void updateOriImage(Bitmap bitmap) {
        oriImage = bitmap;
        // The ratio is capped at 1, so small images are never enlarged. A 4000x3000 photo gets
        // 1024/4000 = 0.256 and a 1024x768 preview, while an 800x600 one is used as it is. The
        // bitmap must not be null.
        float ratio = Math.min(1f, (float) PREVIEW_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        previewImage = ratio < 1 ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true) : bitmap;
        refresh();
    }

    public void setOperateDelegate(ImageResultListener delegate) {
        this.delegate = delegate;
    }

    public void setWhiteblance(float value) {
        whiteBalance = value;
        refresh();
    }

    public void setGamma(float value) {
        gamma = value;
        refresh();
    }

    public void setSaturation(float value) {
        saturation = value;
        refresh();
    }

    public void setSharpness(float value) {
        sharpness = value;
        refresh();
    }

    public void setContrast(float value) {
        contrast = value;
        refresh();
    }

    public void setShadow(float value) {
        shadow = value;
        refresh();
    }

    public void setHighlight(float value) {
        highlight = value;
        refresh();
    }

    public void setColortemprature(float kelvin) {
        temperature = kelvin;
        refresh();
    }

    /**
     * Renders the full-size original synchronously into a new bitmap. With no delegate or no image
     * set, nothing is rendered.
     */
    public void saveImage() {
        if (delegate != null && oriImage != null) {
            delegate.onImageResult(render(oriImage));
        }
    }

    // Nothing to pause or resume: no GL context is held.
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Does nothing until an image has been set, so setters called before that only store their
     * values.
     */
    private void refresh() {
        if (previewImage != null) {
            setImageBitmap(render(previewImage));
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap and only reads the source. The steps run in this order:
     * curves, saturation, shadow/highlight, then sharpening.
     */
    private Bitmap render(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        // Per-channel curves: white balance (red up, blue down), black-body colour temperature, gamma, contrast.
        float[] tint = kelvinToRgb(temperature);
        // The three 256-entry tables are built once per render, so the curve steps cost one lookup
        // per channel per pixel. Example: whiteBalance 1.2 at 6600 K gives gains {1.2, 1, 0.833};
        // red 200 maps to min(1, 0.784 * 1.2) = 0.941, which is 240 with gamma and contrast at 1.
        int[][] curve = new int[3][256];
        float[] gain = {whiteBalance * tint[0], tint[1], tint[2] / whiteBalance};
        for (int c = 0; c < 3; c++) {
            for (int v = 0; v < 256; v++) {
                float f = Math.min(1f, v / 255f * gain[c]);
                f = (float) Math.pow(f, gamma);
                // Contrast pivots on mid-grey: 0.5 stays 0.5, and other values move away from it
                // by the contrast factor before being clamped to 0..255.
                curve[c][v] = clamp(((f - 0.5f) * contrast + 0.5f) * 255f);
            }
        }
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float r = curve[0][(p >> 16) & 0xff] / 255f, g = curve[1][(p >> 8) & 0xff] / 255f, b = curve[2][p & 0xff] / 255f;
            if (saturation != 1f) {
                // The three weights sum to 1, so a grey pixel keeps its value at any saturation; 0
                // turns the pixel grey and values above 1 push the channels apart.
                float lum = 0.2125f * r + 0.7154f * g + 0.0721f * b;
                r = lum + (r - lum) * saturation;
                g = lum + (g - lum) * saturation;
                b = lum + (b - lum) * saturation;
            }
            if (shadow != 0f || highlight != 1f) {
                // Shadow / highlight recovery on luminance, scaling the colour by the changed luminance.
                float lum = Math.max(0.3f * (r + g + b), 1e-4f);
                float s = Math.max(0f, Math.min(1f, (float) (Math.pow(lum, 1 / (shadow + 1)) - 0.76 * Math.pow(lum, 2 / (shadow + 1))) - lum));
                float inv = Math.max(0f, 1 - lum);
                float hl = Math.max(-1f, Math.min(0f, (float) (1 - (Math.pow(inv, 1 / (2 - highlight)) - 0.8 * Math.pow(inv, 2 / (2 - highlight)))) - lum));
                // k is the ratio of new to old luminance. With shadow 0 the shadow term works out
                // to -0.76*lum^2, and with highlight 1 the highlight term works out to
                // 0.8*(1-lum)^2. The clamps turn both into 0, so k is 1; in general the shadow
                // term can only brighten and the highlight term can only darken.
                float k = (lum + s + hl) / lum;
                r *= k;
                g *= k;
                b *= k;
            }
            // The source alpha is kept. The channels are clamped back to 0..255 because the
            // scaling above can push them past 1.
            px[i] = (p & 0xff000000) | clamp(r * 255f) << 16 | clamp(g * 255f) << 8 | clamp(b * 255f);
        }
        if (sharpness != 0f) {
            px = sharpen(px, w, h);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    // Unsharp 4-neighbour kernel: centre * (1 + 4s) - s * each neighbour.
    private int[] sharpen(int[] px, int w, int h) {
        int[] out = new int[px.length];
        float center = 1 + 4 * sharpness;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int[] n = {px[y * w + Math.max(0, x - 1)], px[y * w + Math.min(w - 1, x + 1)], px[Math.max(0, y - 1) * w + x], px[Math.min(h - 1, y + 1) * w + x]};
                int result = px[i] & 0xff000000;
                // Shifts 0, 8 and 16 visit blue, green and red.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int sum = 0;
                    for (int v : n) {
                        sum += (v >> shift) & 0xff;
                    }
                    result |= clamp(((px[i] >> shift) & 0xff) * center - sum * sharpness) << shift;
                }
                out[i] = result;
            }
        }
        return out;
    }

    // Black-body colour of a temperature in kelvin as channel gains; 6600 K is white (1, 1, 1).
    private static float[] kelvinToRgb(float kelvin) {
        double t = kelvin / 100.0;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        return new float[]{clamp((float) r) / 255f, clamp((float) g) / 255f, clamp((float) b) / 255f};
    }

    /**
     * Rounds to the nearest integer and pins the result to 0..255, which also turns the float
     * channel maths back into a byte.
     */
    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
