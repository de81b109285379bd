package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

/**
 * A sticker pack: its stickers and the face liquify settings that come with it.
 */
public class StickerPack {

    public List<StickerItem> stickers = new ArrayList<>();
    public List<FaceLiquifyInfo> liquifyInfos = new ArrayList<>();

    /** Stops playback of every sticker; the items stay so they can be loaded again. */
    public void release() {
        // Only frameIndex and ready change; liquifyInfos and each item's id, path and looping are
        // kept.
        for (StickerItem item : stickers) {
            item.frameIndex = 0;
            item.ready = false;
        }
    }
}
