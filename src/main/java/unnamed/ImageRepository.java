/*
 * Every method locks the single instance, and the getters return new lists, so a reader iterates a
 * snapshot the scanner can't change; the entries themselves are shared. Images sit in a map from
 * bucket id to an insertion-ordered map keyed by image id, so a bucket's images come back in the
 * order they were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds what MediaStoreScannerService read: the buckets in scan order and each scanned bucket's
 * images by id. The scanner fills it on its worker threads while the picker reads it.
 */
public class ImageRepository {
    private static final ImageRepository instance = new ImageRepository();

    private final ArrayList<BucketInfo> buckets = new ArrayList<BucketInfo>();
    private final HashMap<String, LinkedHashMap<String, ImageInfo>> images = new HashMap<String, LinkedHashMap<String, ImageInfo>>();

    public static ImageRepository getInstance() {
        return instance;
    }

    public synchronized void clear() {
        buckets.clear();
        images.clear();
    }

    public synchronized ArrayList<BucketInfo> getBuckets() {
        return new ArrayList<BucketInfo>(buckets);
    }

    public synchronized void addBucket(BucketInfo bucket) {
        buckets.add(bucket);
    }

    /**
     * Adds a bucket that has only a name and a cover path, with no id or count.
     */
    public synchronized void addSelectedSource(String name, String path) {
        BucketInfo bucket = new BucketInfo();
        bucket.setBucketName(name);
        bucket.setCoverPath(path);
        buckets.add(bucket);
    }

    /**
     * True once any image of that bucket has been added; a bucket added with no images counts as
     * not scanned.
     */
    public synchronized boolean isBucketScanned(String bucketId) {
        return images.containsKey(bucketId);
    }

    public synchronized void addImage(ImageInfo image) {
        LinkedHashMap<String, ImageInfo> bucketImages = images.get(image.getBucketId());
        if (bucketImages == null) {
            bucketImages = new LinkedHashMap<String, ImageInfo>();
            images.put(image.getBucketId(), bucketImages);
        }
        // Re-adding an image id replaces the entry but keeps its first position in the order.
        bucketImages.put(image.getImageId(), image);
    }

    public synchronized ArrayList<ImageInfo> getImages(String bucketId) {
        LinkedHashMap<String, ImageInfo> bucketImages = images.get(bucketId);
        // An unknown bucket gives an empty list, never null.
        return bucketImages == null ? new ArrayList<ImageInfo>() : new ArrayList<ImageInfo>(bucketImages.values());
    }
}
