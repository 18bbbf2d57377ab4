/*
 * Shows order photos as a vertical stack of full-width image views, one per non-empty address in
 * the ';'-separated "photo_urls" extra.
 */
package com.ixvivio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;

import me.xiaopan.sketch.DisplayOptions;
import me.xiaopan.sketch.SketchImageView;

/**
 * 查看订单照片，参数为以';'分隔的照片地址
 */
@PageName("OrderDetailPhotoActivity")
public class OrderDetailPhotoActivity extends CloudWrenchActivity {
    private String photoUrls;
    private LinearLayout photosLayout;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        photoUrls = getIntent().getStringExtra("photo_urls");
        // Rejects a missing extra as well as an empty one, so loadData can split without a null
        // check.
        return !TextUtils.isEmpty(photoUrls);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_order_detail_photo;
    }

    @Override
    public void findViews() {
        setTitle("查看照片");
        photosLayout = (LinearLayout) findViewById(R.id.layout_orderDetailPhotoActivity_photos);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void loadData() {
        // split drops trailing empty pieces but keeps inner ones, so "a;;b;" yields "a", "", "b",
        // and the empty piece is skipped below.
        for (String url : photoUrls.split(";")) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            SketchImageView imageView = new SketchImageView(this, null);
            imageView.setAdjustViewBounds(true);
            // Each view gets its own options, with the placeholder drawable shown until the image
            // arrives.
            DisplayOptions displayOptions = new DisplayOptions();
            displayOptions.setLoadingImage(R.drawable.moren_pic);
            imageView.setDisplayOptions(displayOptions);
            // Width fills the layout and height wraps; with adjustViewBounds set, the height
            // follows the image's aspect ratio.
            photosLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.displayImage(url);
        }
    }
}
