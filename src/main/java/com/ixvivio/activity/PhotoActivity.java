/*
 * Shows one already decoded bitmap from Bimp.bmp, chosen by the "ID" extra; nothing is loaded.
 */
package com.ixvivio.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;
import com.ixvivio.util.Bimp;

/**
 * 查看报单页的一张照片，参数"ID"为其在Bimp.bmp中的位置
 */
@PageName("PhotoActivity")
public class PhotoActivity extends CloudWrenchActivity {
    private int index;
    private ImageView photoImageView;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        // -1 stands for a missing extra and fails the range check, as does any index at or past
        // the end of Bimp.bmp, so the get in initViews stays in range.
        index = getIntent().getIntExtra("ID", -1);
        return index >= 0 && index < Bimp.bmp.size();
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void findViews() {
        setTitle("查看照片");
        photoImageView = (ImageView) findViewById(R.id.image_photoActivity_photo);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        photoImageView.setImageBitmap(Bimp.bmp.get(index));
    }

    @Override
    public void loadData() {
    }
}
