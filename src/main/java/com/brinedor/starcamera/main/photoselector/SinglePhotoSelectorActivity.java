/*
 * Binding to MediaStoreScannerService in onCreate starts the flow: once connected, the service
 * scans with this activity as its listener, and onBucketsScanned refreshes the bucket list from
 * ImageRepository. Tapping a bucket calls showBucket, which swaps the list for the grid and asks
 * the service to scan that bucket; onImagesScanned then loads its images. Both adapters read the
 * buckets and images fields, so replacing those lists and calling notifyDataSetChanged is how the
 * views update. Tapping an image finishes with RESULT_OK; back finishes without setting a result.
 */
package com.brinedor.starcamera.main.photoselector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.photoselector.MediaStoreScannerService;
import com.brinedor.photoselector.activity.PhotoActionBarView;
import com.brinedor.starcamera.main.FullscreenActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapScaler;
import unnamed.BucketInfo;
import unnamed.DensityUtils;
import unnamed.ImageInfo;
import unnamed.ImageRepository;
import unnamed.ImageSourceFactory;

/**
 * Gallery picker: lists the media store's buckets, then the images of the chosen bucket, and
 * returns the picked image's Uri as the result data.
 */
public class SinglePhotoSelectorActivity extends FullscreenActivity implements MediaStoreScannerService.ScanListener, PhotoActionBarView.ActionBarListener {

    private MediaStoreScannerService scanner;
    private PhotoActionBarView actionBar;
    private ListView bucketList;
    private GridView imageGrid;
    private ArrayList<BucketInfo> buckets = new ArrayList<BucketInfo>();
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * The bucket whose images the grid shows, or null while the bucket list is shown.
     */
    private BucketInfo currentBucket;

    /**
     * The lists start empty and fill only through the scan callbacks, which begin once this
     * connection is made.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanner = ((MediaStoreScannerService.LocalBinder) service).getService();
            scanner.startScan(SinglePhotoSelectorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanner = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_selector);
        actionBar = (PhotoActionBarView) findViewById(R.id.action_bar);
        actionBar.setOnAcceptListener(this);
        actionBar.setIsNextButtonShow(false);
        bucketList = (ListView) findViewById(R.id.bucket_list);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        bucketList.setAdapter(new ThumbAdapter(true));
        imageGrid.setAdapter(new ThumbAdapter(false));
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBucket(buckets.get(position));
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Uri goes back as the result Intent's data, where a caller reads it with
                // getData() in onActivityResult.
                setResult(RESULT_OK, new Intent().setData(images.get(position).getUri()));
                finish();
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy releases the
        // binding.
        bindService(new Intent(this, MediaStoreScannerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void showBucket(BucketInfo bucket) {
        currentBucket = bucket;
        // The old bucket's images are dropped at once, so the grid never shows them while the new
        // scan runs.
        images = new ArrayList<ImageInfo>();
        ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
        bucketList.setVisibility(bucket == null ? View.VISIBLE : View.GONE);
        imageGrid.setVisibility(bucket == null ? View.GONE : View.VISIBLE);
        if (bucket == null) {
            actionBar.transformTitleImage(false);
        } else {
            actionBar.transformTitleImage(true, bucket.getBucketName());
            // The images arrive later, through onImagesScanned.
            scanner.scanBucket(bucket.getBucketId());
        }
    }

    @Override
    public void onBucketsScanned(boolean succeed) {
        // Posting to the UI thread keeps list and adapter changes on the main thread, whatever
        // thread the callback comes on. The succeed flag is not checked; the repository is read
        // either way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buckets = ImageRepository.getInstance().getBuckets();
                ((BaseAdapter) bucketList.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onImagesScanned(boolean succeed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentBucket is read when the runnable runs. Results that land after the user
                // has gone back to the bucket list are therefore dropped, and the grid always
                // shows the repository's images for the bucket open now.
                if (currentBucket != null) {
                    images = ImageRepository.getInstance().getImages(currentBucket.getBucketId());
                    ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAccept() {
    }

    /** The title of an open bucket goes back to the bucket list. */
    @Override
    public void onChoose() {
        showBucket(null);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    /** Bucket rows (cover, name and count) or image cells, with square thumbnails. */
    private class ThumbAdapter extends BaseAdapter {
        /**
         * A single adapter class serves both views; this flag picks which list it reads and which
         * kind of view it builds.
         */
        private final boolean bucketRows;

        ThumbAdapter(boolean bucketRows) {
            this.bucketRows = bucketRows;
        }

        @Override
        public int getCount() {
            // Reads the activity's current list on every call, so swapping the outer field is
            // enough for the adapter to see new data.
            return bucketRows ? buckets.size() : images.size();
        }

        @Override
        public Object getItem(int position) {
            return bucketRows ? buckets.get(position) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Thumbnails are 64 dp for bucket rows and 110 dp for grid cells. Every call decodes
            // and scales the image on the UI thread and builds a new view, ignoring convertView.
            int size = DensityUtils.dpToPx(SinglePhotoSelectorActivity.this, bucketRows ? 64 : 110);
            Uri uri = bucketRows ? Uri.fromFile(new File(buckets.get(position).getCoverPath())) : images.get(position).getUri();
            Bitmap bitmap = ImageSourceFactory.decode(SinglePhotoSelectorActivity.this, uri, 2);
            // A failed decode leaves thumb null, and the grid cell then shows no image.
            Bitmap thumb = bitmap == null ? null : BitmapScaler.scale(bitmap, size, size);
            if (bucketRows) {
                BucketInfo bucket = buckets.get(position);
                TextView row = new TextView(SinglePhotoSelectorActivity.this);
                // For example "Camera (42)": the bucket name with its count in brackets.
                row.setText(bucket.getBucketName() + " (" + bucket.getCount() + ")");
                row.setTextSize(18f);
                // The gap between cover and text is a quarter of the thumbnail size, 16 dp.
                row.setCompoundDrawablePadding(size / 4);
                row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), thumb), null, null, null);
                return row;
            }
            ImageView cell = new ImageView(SinglePhotoSelectorActivity.this);
            // Cells take the full column width and are 110 dp tall, with the image centre-cropped
            // to fill them.
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setImageBitmap(thumb);
            return cell;
        }
    }
}
