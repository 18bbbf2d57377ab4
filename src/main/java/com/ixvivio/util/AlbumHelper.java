/*
 * Process-wide singleton that queries MediaStore's external images, groups the rows by bucket id
 * into albums and caches the list. init must be called with a context before the first
 * getImagesBucketList, since the query goes through the stored ContentResolver.
 */
package com.ixvivio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvivio.bean.ImageBucket;
import com.ixvivio.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读取设备上的图片，按相册分组
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver contentResolver;
    private List<ImageBucket> bucketList;

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the first resolver it gets; later calls with other contexts change nothing.
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
    }

    /**
     * @param refresh false时返回上次读取的结果（如有）
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // With refresh false the same cached list object is returned while one exists; the first
        // call always queries.
        if (!refresh && bucketList != null) {
            return bucketList;
        }
        // LinkedHashMap keeps albums in the order their first image appears; rows (A,x), (B,y),
        // (A,z) give A with 2 images, then B with 1.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    // Indexes 0 to 3 follow the order of the columns array above, so the two must
                    // change together.
                    item.imageId = cursor.getString(0);
                    item.imagePath = cursor.getString(1);
                    String bucketId = cursor.getString(2);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(3);
                        bucket.imageList = new ArrayList<>();
                        buckets.put(bucketId, bucket);
                    }
                    bucket.imageList.add(item);
                    // Raised with each add, so count equals imageList.size() for every bucket
                    // built here.
                    bucket.count++;
                }
            } finally {
                // Closed in finally so a failure while reading rows still releases the cursor.
                cursor.close();
            }
        }
        // A null cursor leaves the map empty, so an empty list is cached and returned.
        bucketList = new ArrayList<>(buckets.values());
        return bucketList;
    }
}
