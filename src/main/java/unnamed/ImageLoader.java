/*
 * startLoading starts a new thread on each call. The thread decodes each Uri in order through
 * ImageSourceFactory with the current source type. It posts each running count and the final
 * result to the main looper, so listener calls arrive on the main thread and in order. With no
 * group arguments it decodes the list set by setSourceUris; with groups it decodes them all, in
 * sequence, into one list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.util.ArrayList;

// Decodes photos from Uris on a worker thread and reports them on the main thread.
public class ImageLoader {

    public interface ImageLoadListener {
        void onProgressUpdate(int progress);

        void onImagesLoaded(ArrayList<Bitmap> bitmaps, int failCount);
    }

    private ImageLoadListener listener;
    private ArrayList<Uri> sourceUris = new ArrayList<>();
    /**
     * Read by the worker thread at each decode, not when startLoading is called.
     */
    private int sourceType = 1;

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void setSourceUris(ArrayList<Uri> uris) {
        this.sourceUris = uris;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public void startLoading(final ArrayList<Uri>... groups) {
        final Context context = InstaCameraApplication.appContext;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                int failCount = 0;
                // Falls back to the field, read here when the worker starts.
                for (ArrayList<Uri> uris : groups.length > 0 ? groups : new ArrayList[]{sourceUris}) {
                    for (Uri uri : uris) {
                        Bitmap bitmap = ImageSourceFactory.decode(context, uri, sourceType);
                        // A failed decode still adds a null entry, so list positions match the
                        // Uris and failCount tells how many entries are null.
                        failCount += bitmap == null ? 1 : 0;
                        bitmaps.add(bitmap);
                        // Copied into a final local so each posted Runnable reports its own count;
                        // for example, three Uris post 1, 2 and 3.
                        final int progress = bitmaps.size();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the post runs, so one set or cleared
                                // after starting is the one used.
                                if (listener != null) listener.onProgressUpdate(progress);
                            }
                        });
                    }
                }
                final int fails = failCount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onImagesLoaded(bitmaps, fails);
                    }
                });
            }
        }).start();
    }
}
