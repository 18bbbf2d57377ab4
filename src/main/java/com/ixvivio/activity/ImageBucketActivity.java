/*
 * Shows the device's image buckets in a grid with a cancel action, and hands the chosen bucket's
 * images to ImageGridActivity. initViews loads the bucket list through AlbumHelper, and loadData
 * builds the adapter from it. loadData therefore depends on dataList from initViews and on
 * gridView from findViews being set first. Picking a bucket starts the grid page and closes this
 * one.
 */
package com.ixvivio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.adapter.ImageBucketAdapter;
import com.ixvivio.bean.ImageBucket;
import com.ixvivio.controller.DisabledAnalyticsPage;
import com.ixvivio.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 相薄页
 */
@DisabledAnalyticsPage
public class ImageBucketActivity extends CloudWrenchActivity {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Static, so it can be read without an instance of this page; each initViews call replaces it
     * with a freshly decoded copy of icon_addpic_unfocused.
     */
    public static Bitmap bitmap;
    private TextView title;
    private TextView toolbarRight;
    private GridView gridView;
    private ImageBucketAdapter adapter;
    private AlbumHelper helper;
    private List<ImageBucket> dataList;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void findViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        title = (TextView) findViewById(R.id.text_toolbar_title);
        toolbarRight = (TextView) findViewById(R.id.text_toolbar_right);

        title.setText("相册");
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setText("取消");
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_image_bucket;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // The list is read once here, and the grid shows this snapshot; nothing in this class
        // refreshes it later.
        dataList = helper.getImagesBucketList(false);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
    }

    @Override
    public void loadData() {
        adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImageBucketActivity.this, ImageGridActivity.class);
                // The bucket at the clicked grid position supplies imageList, cast to Serializable
                // so it can travel as an Intent extra under EXTRA_IMAGE_LIST.
                intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
                startActivity(intent);
                // Finishing here means that going back from the grid page skips this album list.
                finish();
            }
        });
    }
}
