package unnamed;

// A filter ready to apply: its lookup image (512x512, 8x8 tiles of 64x64) or none for the original.
public class FilterParams {
    public boolean isOriginal;
    /**
     * Read as 512 pixels per row. FilterApplier returns the source unchanged when this is null.
     */
    public int[] lut;

    public FilterParams(boolean isOriginal, int[] lut) {
        this.isOriginal = isOriginal;
        this.lut = lut;
    }
}
