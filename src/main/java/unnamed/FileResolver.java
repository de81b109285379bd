package unnamed;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Resolves a resource path: an existing file as is, else an asset of the app; null when neither exists.
 */
public class FileResolver {

    public static String resolve(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // A real file takes precedence over an asset with the same path.
        if (new File(path).isFile()) {
            return path;
        }
        try {
            // Open and close only test that the asset exists. The result is a URL, not a file
            // path.
            InputStream in = InstaCameraApplication.appContext.getAssets().open(path);
            in.close();
            return "file:///android_asset/" + path;
        } catch (Exception e) {
            return null;
        }
    }
}
