package unnamed;

import android.content.Context;

import java.io.File;

// Stand-in for the engine's sticker frame player: loads when the item's frames exist, plays nothing.
public class StickerPlayer {

    public boolean load(Context context, String path, int fps, boolean cache, Object listener) {
        return path != null && new File(path).exists();
    }

    public void prepare() {
    }

    public void setLooping() {
    }

    public void pause() {
    }

    public void release() {
    }
}
