/*
 * Adapter for the album list: each row shows the album name with its image count, and the album's
 * first image as the cover. Rows are recycled, so every field is rewritten on each bind.
 */
package com.ixvivio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivio.R;
import com.ixvivio.bean.ImageBucket;
import com.ixvivio.bean.ImageItem;

import java.util.List;

import me.xiaopan.sketch.SketchImageView;

/**
 * 相册列表，封面为相册的第一张图片
 */
public class ImageBucketAdapter extends BaseAdapter {
    private Activity activity;
    private List<ImageBucket> dataList;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for a position in it.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = dataList.get(position);
        SketchImageView coverImageView = (SketchImageView) convertView.findViewById(R.id.image_imageBucketItem_cover);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.text_imageBucketItem_name);
        // An album named "Camera" with count 12 reads "Camera(12)".
        nameTextView.setText(bucket.bucketName + "(" + bucket.count + ")");
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            ImageItem cover = bucket.imageList.get(0);
            // Prefers the thumbnail path when one is set, otherwise the full image path.
            coverImageView.displayImage(cover.thumbnailPath != null ? cover.thumbnailPath : cover.imagePath);
        } else {
            // Clears the cover of an empty album so a recycled row does not keep another album's
            // image.
            coverImageView.setImageBitmap(null);
        }
        return convertView;
    }
}
