/*
 * A mutable holder filled field by field through setters. ImageRepository files each image under
 * its bucket id and then its image id, so those two should be set before the image is added there.
 */
package unnamed;

import android.net.Uri;

/**
 * One image of the media store as the scanner reads it.
 */
public class ImageInfo {
    /**
     * With a null bucket id, the repository files the image under the HashMap's null key.
     */
    private String bucketId;
    private String bucketName;
    /**
     * The key within its bucket in ImageRepository: two images with the same id in one bucket
     * leave only the later one.
     */
    private String imageId;
    private Uri uri;
    private int orientation;
    private String dateTaken;
    private String path;
    private int count;
    private String thumbnailPath;
    private Uri thumbnailUri;
    private Uri miniThumbnailUri;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setMiniThumbnailUri(Uri miniThumbnailUri) {
        this.miniThumbnailUri = miniThumbnailUri;
    }
}
