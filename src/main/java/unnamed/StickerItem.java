package unnamed;

/**
 * One sticker of a pack: its frame folder, id and playback state.
 */
public class StickerItem {

    public int id;
    public String path;
    public boolean looping;
    /**
     * frameIndex and ready are reset by StickerPack.release; the rest stays.
     */
    public int frameIndex;
    public boolean ready;
}
