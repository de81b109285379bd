package unnamed;

/**
 * The face mask that goes with a face-swap background image.
 */
public class ImageMask {
}
