/*
 * Reads the device's external image store for a bound, same-process service and fills the shared
 * ImageRepository, running the queries on a static pool of two threads. startScan loads one bucket
 * row per album and then the images of the largest album, while scanBucket loads the images of a
 * single album. Each request builds a fresh ScanRunnable holding its own ScanWorker, whose
 * thumbnail-id maps turn into thumbnail uris on the image records. Results go through a weak
 * reference to the most recently registered ScanListener, either from the worker thread after a
 * scan or through a Handler after 100 ms when the repository already holds the data. scanBucket
 * relies on a listener registered by an earlier startScan, the only method that sets one.
 */
package com.brinedor.photoselector;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.DensityUtils;
import unnamed.BucketInfo;
import unnamed.ImageInfo;
import unnamed.ImageRepository;
import unnamed.ScanSettings;

/**
 * 获取系统媒体库中的图片
 */
public class MediaStoreScannerService extends Service {
	private final String tag = getClass().getSimpleName();
    // Holds no listener until a scan registers one, so a scan or bucket request made before that
    // finds none instead of a null reference.
    private WeakReference<ScanListener> listenerRef = new WeakReference<ScanListener>(null);

    /**
     * Static, so every service instance shares these two threads: a full scan and a bucket scan
     * can run at the same time, and a third request waits in the queue.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(2);

    /**
     * After a real scan these callbacks arrive on a pool thread, not the main thread. A false
     * value means that scan threw, and any records added before the exception stay in the
     * repository.
     */
    public interface ScanListener {
        public void onBucketsScanned(boolean succeed);

        public void onImagesScanned(boolean succeed);
    }
    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Clients in the same process receive this object and call its public methods directly.
         */
        public MediaStoreScannerService getService() {
            // Return this instance so clients can call public methods
            return MediaStoreScannerService.this;
        }
    }

    // This is the object that receives interactions from clients.
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    //public method for the binder...
    public void startScan(ScanListener listener) {
        // Clearing happens on the calling thread before any check, so the repository is empty
        // while the new request is pending.
        ImageRepository repos = ImageRepository.getInstance();
        repos.clear();
        if(listener != null) {
            try {
                listenerRef = new WeakReference<ScanListener>(listener);
            }catch(ClassCastException e) {
                Log.e(tag, e.getMessage());
            }
        }
        if(ImageRepository.getInstance().getBuckets().size()>0) {
            // buckets are already loaded, notify the listener asynchronously
            new Handler().postDelayed(new Runnable() {
                // Runs on the thread that called startScan, and new Handler() needs that thread to
                // have a Looper. The 100 ms delay makes the callback arrive after startScan has
                // returned, and the listener is read again in case it has been collected.
                public void run() {
                    ScanListener listener = listenerRef.get();
                    if(listener != null) {
                        listener.onBucketsScanned(true);
                    }
                }
            }, 100);
        }else {
            ScanRunnable worker = new ScanRunnable();
            // prepare runs here on the calling thread: it queries the thumbnail ids and clears the
            // repository before the worker is queued.
            worker.prepare();
            executor.execute(worker);
        }
    }

    //public method for binder...
    public void scanBucket(String bucketId) {
        // A bucket the repository already marks as scanned is answered with no query; otherwise a
        // worker carrying the bucket id is queued.
        if(ImageRepository.getInstance().isBucketScanned(bucketId)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ScanListener listener = listenerRef.get();
                    if(listener != null) {
                        listener.onImagesScanned(true);
                    }
                }
            }, 100);
        }else {
            ScanRunnable worker = new ScanRunnable();
            worker.setBucketId(bucketId);
            executor.execute(worker);
        }
    }

    /**
     * bucketId chooses the job: null means a full bucket scan followed by the first bucket's
     * images, and non-null means only that bucket's images.
     */
    class ScanRunnable implements Runnable {

        String bucketId;
        ScanWorker worker;

        private ScanRunnable() {
            worker = new ScanWorker();
        }

        protected void setBucketId(String bucketId) {
            this.bucketId = bucketId;
        }

        protected void prepare() {
            worker.resetCaches();
        }

        public void run() {
            // The listener is read once when the job starts. If none is registered or it has been
            // collected, the job runs no query and reports nothing. Later callbacks in this job go
            // to this same listener even if startScan registers another one in the meantime.
            ScanListener listener = listenerRef.get();
            if(listener != null) {
                if(bucketId != null) {
                    // A bucket scan has no prepare step, so its worker loads the thumbnail ids here.
                    worker.loadThumbnailIds();
                    if(worker.scanBucketImages(bucketId)) {
                        listener.onImagesScanned(true);
                    }
                    else {
                        listener.onImagesScanned(false);
                    }
                }else {
                    if(worker.scanAllImages()) {
                        // Buckets are reported before the first bucket's images are read, so the
                        // caller can show the bucket list while those images load.
                        listener.onBucketsScanned(true);
                        ArrayList<BucketInfo> buckets = ImageRepository.getInstance().getBuckets();
                        // After a successful bucket scan the first bucket, the largest by count,
                        // is scanned at once; a failure there is reported as a failed images scan.
                        if(buckets!=null && buckets.size()>0){
                            String firstBucketId = buckets.get(0).getBucketId();
                            if(worker.scanBucketImages(firstBucketId)){
                                listener.onImagesScanned(true);
                            }
                            else {
                                listener.onImagesScanned(false);
                            }
                        }
                    }
                    else {
                        listener.onBucketsScanned(false);
                    }
                }
            }
        }
    }

    class ScanWorker {
        /**
         * Maps from image id to thumbnail row id, filled by loadThumbnailIds. Each ScanRunnable
         * builds its own worker, so entries from an earlier scan never carry over.
         */
        HashMap<String, String> microThumbIds = new HashMap<String, String>(200);
        HashMap<String, String> miniThumbIds = new HashMap<String, String>(200);
        HashMap<String, String> thumbnailIdCache = new HashMap<String, String>(200);
        // Each worker counts its own images, so a bucket scan running beside another worker does
        // not share the count.
        private int scannedCount = 0;

        /**
         * Used only for a full scan; the thumbnail ids are loaded before the repository is
         * cleared.
         */
        public void resetCaches() {
            loadThumbnailIds();
            ImageRepository repos = ImageRepository.getInstance();
            repos.clear();
        }

        /**
         * Returns true once the query loop finishes, even if no rows matched or every row was
         * skipped. Any exception makes it return false and skips registerSelectedSource; this
         * includes a null cursor at moveToFirst or a non-numeric id in parseLong. Buckets added
         * before the exception stay in the repository.
         */
        public boolean scanAllImages() {
            Log.d(tag, tag + "QMS doInBackground start:"+System.currentTimeMillis());

            boolean ret = false;
            Cursor cursors = null;
            try {
                ContentResolver cr = getContentResolver();
                String[] projections = new String[] {
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.ImageColumns.SIZE,MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED , "count(*) pcount" };
                // The selection closes the WHERE clause's parenthesis and opens a GROUP BY on
                // bucket_id, so each row is one bucket, with the other columns taken from one of
                // its rows and pcount holding its image count. Sorting by pcount DESC puts the
                // largest bucket first, so buckets of 40, 12 and 3 images arrive in that order.
                cursors = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, "0==0) GROUP BY (bucket_id", null, "pcount DESC");
                if (cursors.moveToFirst()) {
                    int bucketNameColIdx = cursors.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdColIdx = cursors.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int idColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int pathColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int countColIdx = cursors.getColumnIndexOrThrow("pcount");
                    String path;
                    do {
                        path = cursors.getString(pathColIdx);
                        // The check uses that single sample row's path, so a bucket whose sample
                        // is excluded or is not an image file is left out entirely.
                        if(isExcludedPath(path) || !isImagePath(path)) {
                            continue;
                        }

                        ImageItem item = new ImageItem();

                        item.id = cursors.getString(idColIdx);
                        item.collectionId = cursors.getString(bucketIdColIdx);
                        item.collectionName = cursors.getString(bucketNameColIdx);
                        item.dateTaken = "9999";
                        item.data = cursors.getString(pathColIdx);
                        item.count = cursors.getInt(countColIdx);
                        // The content uri is the external images uri with the numeric id appended,
                        // so id 57 gives that uri followed by /57.
                        item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(item.id));

                        //post item

                        addBucketRecord(item);

                    } while (cursors.moveToNext());
                }
                // Reached only when the loop over bucket rows finished without an exception.
                registerSelectedSource();
                ret = true;
            }catch(Exception e) {
                e.printStackTrace();
                Log.e(tag, "Read images db failed" + e.getMessage());
            }finally {
                if(cursors != null) {
                    cursors.close();
                }
            }

            if(ret) {
                Log.d(tag, tag + "QMS doInBackground end:"+System.currentTimeMillis());
            }
            return ret;
        }

        public boolean scanBucketImages(String bucketId) {
        	Log.d(tag,tag + "QMS scan Images doInBackground start");
            long st = System.currentTimeMillis();

            Cursor cursors = null;
            boolean ret = false;
            try {
                ContentResolver cr = getContentResolver();
                String[] projections = new String[] {
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.ORIENTATION, MediaStore.Images.ImageColumns.SIZE,MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED };
                String[] args = new String[1];
                args[0] = bucketId;
                // Only rows of the requested bucket are read, newest first by date taken.
                cursors = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, "bucket_id=?", args, "datetaken DESC");
                if (cursors.moveToFirst()) {
                    int bucketNameColIdx = cursors.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdColIdx = cursors.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int dateTakenColIdx =cursors.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int idColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int pathColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int sizeColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                    int dateColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                    int orientationColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                    String path;
                    do {
                        path = cursors.getString(pathColIdx);
                        if(isExcludedPath(path) || !isImagePath(path)) {
                            continue;
                        }

                        ImageItem item = new ImageItem();

                        item.id = cursors.getString(idColIdx);
                        item.collectionId = cursors.getString(bucketIdColIdx);
                        item.collectionName = cursors.getString(bucketNameColIdx);
                        String dateTaken = cursors.getString(dateTakenColIdx);
                        // A missing date taken falls back to the date-added column and finally to
                        // the literal "99999". The value is kept as the string read from the
                        // cursor.
                        if(dateTaken==null) {
                            dateTaken = cursors.getString(dateColIdx);
                        }
                        if(dateTaken==null) {
                            dateTaken = cursors.getString(sizeColIdx);
                        }
                        if(dateTaken==null) {
                            dateTaken = "99999";
                        }
                        item.dateTaken = dateTaken;
                        item.data = cursors.getString(pathColIdx);
                        try {
                            // An orientation that is null or not an integer becomes -1, because
                            // parseInt throws for both.
                            item.orientation = Integer.parseInt(cursors.getString(orientationColIdx));
                        }catch(Exception e) {
                            item.orientation = -1;
                        }
                        item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(item.id));

                        //post item
                         addImageRecord(item);
                        scannedCount++;
                        // Every 500 added images the listener gets onImagesScanned(true) as
                        // progress, and the runnable sends the final call afterwards. For example,
                        // a bucket of 1,200 kept images gives calls at 500 and 1,000 plus the
                        // final one. Rows skipped by the path checks are not counted, and these
                        // calls come from the worker thread.
                        if(scannedCount % 500 == 0 ) {
                            if(listenerRef!= null && listenerRef.get() != null) {
                                listenerRef.get().onImagesScanned(true);
                            }
                        }
                    } while (cursors.moveToNext());
                }

                ret = true;
            }catch(Exception e) {
                e.printStackTrace();
                Log.e(tag, "Read images db failed" + e.getMessage());
            }finally {
                if(cursors != null) {
                    cursors.close();
                }
                // The worker's counter is reset here whether the scan succeeded or failed.
                scannedCount = 0;
            }
            if(ret) {
                Log.d(tag,tag + "QMS scanImages doInBackground duration:"+(System.currentTimeMillis()-st));
            }
            return ret;
        }

        private void loadThumbnailIds() {

            String[] projections = new String[] {
                    MediaStore.Images.ImageColumns.DATA,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails._ID };

            // Thumbnail ids are mapped by image id; a later row for the same image replaces an
            // earlier one. A null cursor or zero rows leaves the map unchanged. Each cursor is
            // closed once read.
            Cursor cursors = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projections, MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND, null, null);
            if(cursors != null && cursors.getCount() > 0) {
                cursors.moveToFirst();
                while(!cursors.isAfterLast()) {
                    int idColIdx = cursors.getColumnIndexOrThrow(  MediaStore.Images .Thumbnails._ID);
                    int imageColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
                    String tid = cursors.getString(idColIdx);
                    String imageid = cursors.getString(imageColIdx);
                    miniThumbIds.put(imageid, tid);

                    cursors.moveToNext();
                }
            }
            if(cursors != null) {
                cursors.close();
            }


            projections = new String[] {
                    MediaStore.Images.ImageColumns.DATA,  MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails._ID };

            // The same query for micro thumbnails fills microThumbIds, which addImageRecord uses
            // for the thumbnail uri; the mini-kind map above supplies the mini thumbnail uri.
            cursors = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projections, MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MICRO_KIND, null, null);
            if(cursors != null && cursors.getCount() > 0) {
                cursors.moveToFirst();
                while(!cursors.isAfterLast()) {
                    int idColIdx = cursors.getColumnIndexOrThrow(  MediaStore.Images.Thumbnails._ID);
                    int imageColIdx = cursors.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
                    String tid = cursors.getString(idColIdx);
                    String imageid = cursors.getString(imageColIdx);
                    microThumbIds.put(imageid, tid);

                    cursors.moveToNext();
                }
            }
            if(cursors != null) {
                cursors.close();
            }

        }

        private void registerSelectedSource() {

            // The configured source is added only when it is enabled, not dismissed, clear of both
            // DensityUtils restriction checks, and has a non-empty name. Its path is passed along
            // as read.
            if(ScanSettings.getInstance(getApplicationContext()).isSourceEnabled() && !ScanSettings.getInstance(getApplicationContext()).isSourceDismissed()) {
                if(!DensityUtils.isRestricted() && !DensityUtils.isSourceRestricted(getApplicationContext(), ScanSettings.getInstance(getApplicationContext()).getSourceKey())) {
                    String selectedSource = ScanSettings.getInstance(getApplicationContext()).getSourceName();
                    String selectedSourcePath = ScanSettings.getInstance(getApplicationContext()).getSourcePath();
                    if(selectedSource!=null && selectedSource.length()>0) {
                        ImageRepository.getInstance().addSelectedSource(selectedSource, selectedSourcePath);
                    }
                }
            }
        }

        /**
         * Builds one repository bucket from a grouped row: the cover is the sample row's file path
         * and the count comes from pcount.
         */
        protected void addBucketRecord(ImageItem item) {
            BucketInfo bucket = new BucketInfo();
            bucket.setCount(item.count);
            bucket.setBucketId(item.collectionId);
            bucket.setBucketName(item.collectionName);
            bucket.setCoverPath(item.data);

            ImageRepository rep = ImageRepository.getInstance();
            rep.addBucket(bucket);
        }

        protected void addImageRecord(final ImageItem item) {
            ImageInfo image = new ImageInfo();
            image.setBucketId(item.collectionId);
            image.setBucketName(item.collectionName);
            image.setImageId(item.id);
            image.setUri(item.uri);
            image.setOrientation(item.orientation);
            image.setDateTaken(item.dateTaken);
            image.setPath(item.data);
            image.setCount(item.count);

            if(item.thumbnailPath != null) {
                //把微缩图添加进对象中
                image.setThumbnailPath(item.thumbnailPath);
            }

            if(item.thumbnailUri != null) {
                //把微缩图添加进对象中
                image.setThumbnailUri(item.thumbnailUri);
            }

            // A micro thumbnail id found for this image replaces any thumbnail uri set from the
            // item just above. The new uri is the thumbnails table uri with that row id appended;
            // with no match the earlier value stays.
            String thumbId = microThumbIds.get(item.id);
            if(thumbId != null) {
                image.setThumbnailUri(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbId));
            }

            thumbId = miniThumbIds.get(item.id);
            if(thumbId != null) {
                image.setMiniThumbnailUri(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbId));
            }

            ImageRepository rep = ImageRepository.getInstance();
            rep.addImage(image);
        }

        /**
         * A null path counts as excluded, and so does any path containing one of the five
         * package-name strings listed. An ordinary camera-folder path returns false and is kept.
         */
        public boolean isExcludedPath(String path) {
            boolean res = true;
            if(path != null && path.indexOf("com.brinedor.photoplus") <= -1 && path.indexOf("com.brinedor.photo.plus") <= -1
                    && path.indexOf("com.brinedor.calculator.plus") <= -1 && path.indexOf("com.brinedor.safe.calculator.plus") <= -1
                    && path.indexOf("com.brinedor.safe.photo.plus") <= -1) {
                res = false;
            }
            return res;
        }

        /**
         * Matches four extensions case-insensitively, so "IMG.JPG" passes, while ".gif", ".webp",
         * a path without an extension and null do not.
         */
        public boolean isImagePath(String path) {
            boolean res = false;
            if(path != null) {
                String lc = path.toLowerCase();
                if(lc.endsWith(".jpeg") || lc.endsWith(".jpg") || lc.endsWith(".png") || lc.endsWith(".bmp")) {
                    res = true;
                }
            }

            return res;
        }
    }

    /**
     * Carries one cursor row from the scan loops to the record builders. count is filled only in
     * the bucket scan, from pcount, and orientation only in the image scan.
     */
    public class ImageItem {

        public String id;
        public String collectionName;
        public String collectionId;
        public String dateTaken;
        public String data;

        public Uri uri;
        public String thumbnailPath;
        public Uri thumbnailUri;
        public int orientation;
        public int count;
        protected ImageItem() {

        }

        @Override
        public String toString() {
            return String.format("id:%s,collectionName:%s,collectionId:%s,dateTaken:%s,data:%s,uri:%s,thumbnailPath:%s,thumbnailUri:%s", id, collectionName, collectionId, dateTaken, data, (uri == null?"null":uri.toString()), thumbnailPath, (thumbnailUri == null?"null":thumbnailUri.toString()));
        }
    }

}
