/*
 * Lets the user crop one image to a fixed aspect ratio and returns the saved result to the caller.
 * A caller starts it through launch with an image Uri and an output width and height, and
 * parseParams rejects the page when any of them is missing or not positive. loadData decodes the
 * image with Sketch into the crop view. The confirm button runs crop, which scales the selection
 * toward the requested size on a background task, writes it as a JPEG into app storage and
 * finishes with RESULT_OK and the file Uri. The decoded bitmap is kept in a field so onDestroy can
 * recycle it.
 */
package com.ixvivio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;
import com.ixvivio.util.BitmapUtils;
import com.ixvivio.util.CloudWrenchFileUtils;
import com.ixvivio.util.IOUtils;
import com.ixvivio.util.ToastUtils;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import me.xiaopan.sketch.CancelCause;
import me.xiaopan.sketch.FailCause;
import me.xiaopan.sketch.ImageFrom;
import me.xiaopan.sketch.LoadListener;
import me.xiaopan.sketch.RecycleBitmapDrawable;
import me.xiaopan.sketch.Sketch;

/**
 * 图片剪切页<br>
 * 使用说明：启动该Activity时需指定几个参数，1：要剪切的图片路径，2：输出图片的宽度，3：输出图片的高度
 */
@PageName("image_crop")
public class ImageCropActivity extends CloudWrenchActivity implements View.OnClickListener {
    /**
     * 需要被剪切的图片的路径。类型为String
     */
    public static final String PARAM_REQUIRED_IMAGE_URI = "PARAM_REQUIRED_IMAGE_URI";
    /**
     * 输出图片的宽度。类型为int
     */
    public static final String PARAM_REQUIRED_OUT_IMAGE_WIDTH = "PARAM_REQUIRED_OUT_IMAGE_WIDTH";
    /**
     * 输出图片的高度。类型为int
     */
    public static final String PARAM_REQUIRED_OUT_IMAGE_HEIGHT = "PARAM_REQUIRED_OUT_IMAGE_HEIGHT";
    /**
     * Every crop writes to this same name, so a later crop replaces the file a caller received
     * earlier.
     */
    public static final String TEMP_CROPPED_SAVE_FILE_NAME = "cropeed_image.jpg";  // 临时剪切保存的文件名

    private Uri imageUri;
    private int outImageWidth;
    private int outImageHeight;
    private CropImageView cropImageView;
    /**
     * Holds the bitmap Sketch decoded for the crop view; it is recycled in onDestroy.
     */
    private Bitmap bitmap;
    private ProgressBar confirmProgressBar;
    private TextView cancelTextView;
    private TextView confirmTextView;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        String imageUriString = getIntent().getStringExtra(PARAM_REQUIRED_IMAGE_URI);
        if (imageUriString != null) {
            this.imageUri = Uri.parse(imageUriString);
        }
        // A missing extra defaults to -1, which fails the positive-size check below.
        outImageWidth = getIntent().getIntExtra(PARAM_REQUIRED_OUT_IMAGE_WIDTH, -1);
        outImageHeight = getIntent().getIntExtra(PARAM_REQUIRED_OUT_IMAGE_HEIGHT, -1);
        // False means the launch parameters are incomplete; for example, a width of 0 or an absent
        // Uri string both make it false.
        return imageUri != null && outImageWidth > 0 && outImageHeight > 0;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    public void findViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_imageCropActivity);
        confirmProgressBar = (ProgressBar) findViewById(R.id.progress_imageCropActivity_confirm);
        cancelTextView = (TextView) findViewById(R.id.text_imageCropActivity_cancel);
        confirmTextView = (TextView) findViewById(R.id.text_imageCropActivity_confirm);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cancelTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
        // 设置剪切比例
        cropImageView.setCustomRatio(outImageWidth, outImageHeight);
        // 设置框框的颜色
        cropImageView.setFrameColor(getResources().getColor(R.color.colorAccent));
        // 设置边角也线条的颜色
        cropImageView.setGuideColor(getResources().getColor(R.color.colorAccent));
        // 设置触摸放大和拖动的小点的颜色
        cropImageView.setHandleColor(getResources().getColor(R.color.colorAccent));
        // 设置触摸放大和拖动的小点的大小
        cropImageView.setHandleSizeInDp(8);
        // 隐藏加载框
        confirmProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {
        String uriString = this.imageUri.toString();
        if (uriString.startsWith("file://")) {
            uriString = uriString.substring("file://".length(), uriString.length());
        }
        // The load runs asynchronously; the callbacks below either fill the crop view or close the
        // page.
        Sketch.with(getBaseContext()).load(uriString, new LoadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(Drawable drawable, ImageFrom imageFrom, String s) {
                // Only a RecycleBitmapDrawable yields a bitmap here; any other drawable leaves
                // both the crop view and the bitmap field unset.
                if (drawable instanceof RecycleBitmapDrawable) {
                    ImageCropActivity.this.bitmap = ((RecycleBitmapDrawable) drawable).getBitmap();
                    ImageCropActivity.this.cropImageView.setImageBitmap(ImageCropActivity.this.bitmap);
                }
            }

            @Override
            public void onFailed(FailCause failCause) {
                ToastUtils.showLongToast(getBaseContext(), getString(R.string.toast_loadImageFailed));
                // A failed load closes the page without setting a result.
                finish();
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
            }
        }).disableDecodeGifImage().commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_imageCropActivity_cancel:
                finish();
                break;
            case R.id.text_imageCropActivity_confirm:
                crop();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The isRecycled check prevents a second recycle; bitmap stays null when the load failed
        // or returned another drawable type.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The confirm button is hidden while saving so it cannot be pressed twice. onPostExecute shows
     * it again only on failure. Before the image has loaded there is nothing to crop, and it does
     * nothing.
     */
    private void crop() {
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        if (croppedBitmap == null) {
            return;
        }
        confirmProgressBar.setVisibility(View.VISIBLE);
        confirmTextView.setVisibility(View.INVISIBLE);

        // doInBackground runs the scaling and file write on a worker thread, and onPostExecute
        // runs back on the UI thread to update views or finish.
        @SuppressLint("StaticFieldLeak") AsyncTask<Bitmap, Integer, File> task = new AsyncTask<Bitmap, Integer, File>() {
            @Override
            protected File doInBackground(Bitmap... params) {
                Bitmap sourceBitmap = params[0];

                // getExternalFilesDir returns null when shared storage is not available, so
                // internal files storage is the fallback.
                File saveDir = getExternalFilesDir(null);    // 获取保存目录
                if (saveDir == null) {
                    saveDir = getFilesDir();
                }

                File file = new File(saveDir, TEMP_CROPPED_SAVE_FILE_NAME);    // 构造保存的文件
                // A failed delete is only logged; createFile below decides whether saving
                // continues.
                if (!CloudWrenchFileUtils.delete(file)) {    // 先删除可能存在的同名文件
                    Log.w("ImageCropActivity", "delete file failed. filePath=" + file.getPath());
                }
                if (!CloudWrenchFileUtils.createFile(file)) {    // 创建文件失败则提示用户
                    ToastUtils.showLongToast(getBaseContext(), getString(R.string.toast_cropImage_createFileFailed));
                    // On this failure path the cropped source is recycled before returning.
                    sourceBitmap.recycle();
                    // A null file tells onPostExecute to show the confirm button again.
                    file = null;
                } else {
                    FileOutputStream outputStream;
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showLongToast(getBaseContext(), getString(R.string.toast_cropImage_fileNotFound));
                        sourceBitmap.recycle();
                        return null;
                    }
                    // BitmapUtils scales the selection toward outImageWidth by outImageHeight in
                    // RGB_565 to shrink the output. It may hand back sourceBitmap itself, so the
                    // source is recycled only when a different bitmap came back; otherwise
                    // compress would use a recycled bitmap.
                    Bitmap outBitmap = BitmapUtils.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565, sourceBitmap);  // 进行缩放，以减少输出的图片大小
                    if (outBitmap != sourceBitmap) {
                        sourceBitmap.recycle();
                    }
                    // Written as JPEG at quality 100; the stream is closed and the output bitmap
                    // recycled once the bytes are written.
                    outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    IOUtils.close(outputStream);
                    outBitmap.recycle();
                }

                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                if (file != null) {
                    // The caller reads the saved file from the result Intent's data Uri.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                    ImageCropActivity.this.finish();
                } else {
                    confirmProgressBar.setVisibility(View.INVISIBLE);
                    confirmTextView.setVisibility(View.VISIBLE);
                }
            }
        };
        task.execute(croppedBitmap);
    }

    /**
     * 开始该页
     */
    public static void launch(Activity activity, Uri imageUri, int outImageWidth, int outImageHeight, int requestCode) {
        // Extras are written under the same keys parseParams reads; the Uri goes as a string and
        // is parsed back there.
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(PARAM_REQUIRED_IMAGE_URI, imageUri.toString());
        intent.putExtra(PARAM_REQUIRED_OUT_IMAGE_WIDTH, outImageWidth);
        intent.putExtra(PARAM_REQUIRED_OUT_IMAGE_HEIGHT, outImageHeight);
        // Started for a result, so on success the caller's requestCode comes back with RESULT_OK
        // and the file Uri.
        activity.startActivityForResult(intent, requestCode);
    }
}
