/*
 * Setters ignore their arguments; render records the input texture, returned by getOutputTexture
 * until release sets 0.
 */
package unnamed;

import android.media.MediaPlayer;

import com.brinedor.fotobeautyengine.FaceDynamicPoints;

import java.util.HashMap;

// Stand-in for the engine's GL sticker renderer: draws nothing here, so the frame passes through.
public class StickerRenderer {

    private int outputTexture;

    public void init() {
    }

    public void loadResources() {
    }

    public void setRenderListener(RenderNotifier.RenderListener listener) {
    }

    public void setMediaPlayers(HashMap<String, MediaPlayer> players) {
    }

    public void setStickerPlayers(HashMap<String, StickerPlayer> players) {
    }

    public void setStickerPack(StickerPack pack) {
    }

    public void setFaceDetected(boolean detected) {
    }

    public void setFacePoints(FaceDynamicPoints points) {
    }

    public void setFaceSwapDisabled(boolean disabled) {
    }

    public void setIncomingSize(int width, int height) {
    }

    public void setOutputSize(int width, int height) {
    }

    public void render(int textureId) {
        outputTexture = textureId;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    public void release() {
        outputTexture = 0;
    }
}
