/*
 * Lets the user tick images from one album list passed in the intent, then on "done" appends the
 * ticked paths to Bimp.drr and closes. Each tap flips the item's isSelected flag, updates the
 * running count on the toolbar button and redraws the grid. The four-image cap counts paths
 * already in Bimp.drr plus those ticked here.
 */
package com.ixvivio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.bean.ImageItem;
import com.ixvivio.controller.DisabledAnalyticsPage;
import com.ixvivio.util.Bimp;
import com.ixvivio.util.ToastUtils;

import java.util.List;

import me.xiaopan.sketch.SketchImageView;

/**
 * 从一个相册中选择图片，加上已选的最多4张，完成时放入Bimp.drr
 */
@DisabledAnalyticsPage
public class ImageGridActivity extends CloudWrenchActivity {
    private static final int MAX_IMAGE_COUNT = 4;

    private List<ImageItem> imageList;
    private GridView gridView;
    private TextView toolbarRight;
    private ImageGridAdapter adapter;
    /**
     * Counts items ticked on this screen only, kept in step with the isSelected flags by the click
     * listener.
     */
    private int selectedCount;

    @Override
    @SuppressWarnings("unchecked")
    public boolean parseParams(Bundle savedInstanceState) {
        // A missing extra makes parseParams return false, so the grid is never built without a
        // list.
        imageList = (List<ImageItem>) getIntent().getSerializableExtra(ImageBucketActivity.EXTRA_IMAGE_LIST);
        return imageList != null;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void findViews() {
        setTitle("选择图片");
        gridView = (GridView) findViewById(R.id.gridview);
        toolbarRight = (TextView) findViewById(R.id.text_toolbar_right);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = imageList.get(position);
                // Only selecting is capped and unticking always passes. With 3 paths in Bimp.drr
                // and none ticked, a tap gives 3+0 < 4 and selects; the next tap on another image
                // gives 3+1 >= 4 and shows the toast.
                if (!item.isSelected && Bimp.drr.size() + selectedCount >= MAX_IMAGE_COUNT) {
                    ToastUtils.showShortToast(ImageGridActivity.this, "最多选择" + MAX_IMAGE_COUNT + "张图片");
                    return;
                }
                item.isSelected = !item.isSelected;
                selectedCount += item.isSelected ? 1 : -1;
                toolbarRight.setText("完成(" + selectedCount + ")");
                adapter.notifyDataSetChanged();
            }
        });
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setText("完成(0)");
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the whole list, so paths are appended in grid order, not tap order.
                for (ImageItem item : imageList) {
                    if (item.isSelected) {
                        Bimp.drr.add(item.imagePath);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void loadData() {
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell; the image and the marker are both set below for every
            // position, so a reused cell never keeps the previous item's state.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
            }
            ImageItem item = imageList.get(position);
            ((SketchImageView) convertView.findViewById(R.id.image_imageGridItem_image)).displayImage(item.imagePath);
            convertView.findViewById(R.id.text_imageGridItem_selected).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
