package unnamed;

import android.content.Context;

import java.io.File;

// Paths of the app's temporary files.
public class PathHelper {

    /**
     * Files here may be cleared by the system when storage runs low.
     */
    public static String getFilePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getPath();
    }
}
