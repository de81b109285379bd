package unnamed;

/**
 * Holds the size of the camera surface for the renderers that draw into it.
 */
public class ViewportManager {

    private static final ViewportManager instance = new ViewportManager();

    private int surfaceWidth;
    private int surfaceHeight;

    public static ViewportManager getInstance() {
        return instance;
    }

    /**
     * No range check: zero or negative sizes are stored as given.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }
}
