package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Holds the photos chosen for the template screen; callers add them to the list it gives. */
public class SelectedPhotoManager {
    private static final SelectedPhotoManager instance = new SelectedPhotoManager();
    private final ArrayList<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();

    public static SelectedPhotoManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so every caller sees the same changes.
     */
    public ArrayList<Bitmap> getSelectedBitmaps() {
        return selectedBitmaps;
    }
}
