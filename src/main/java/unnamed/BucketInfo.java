package unnamed;

/**
 * One album of the media store: a folder's images, its count and a cover image path.
 */
public class BucketInfo {
    /**
     * ImageRepository files a bucket's images under this id. Entries from addSelectedSource leave
     * it null.
     */
    private String bucketId;
    private String bucketName;
    private String coverPath;
    private int count;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
