/*
 * Order-report screen where the user attaches four photos, enters a price and submits them for a
 * task id passed as an extra. Photos live in static Bimp state: drr holds file paths, bmp the
 * decoded bitmaps and max how many paths have been decoded. A camera result adds a path to drr,
 * onRestart starts a decoding thread that fills bmp, and a handler refreshes the grid, which shows
 * bmp plus an add tile. Submitting checks the photos and price, Base64-encodes the bitmaps in the
 * background, sends a CommitOrderRequest and finishes with RESULT_OK on success. Bimp is cleared
 * when the screen is finishing.
 */
package com.ixvivio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.CommitOrderRequest;
import com.ixvivio.util.Bimp;
import com.ixvivio.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 报单界面
 */
@PageName("BaoDanActivity")
public class BaoDanActivity extends CloudWrenchActivity{

    /**
     * Extra key carrying the task id, written by launch and launchForResult and read in
     * parseParams.
     */
    public static String PARAM_REQUIRED_STRING_APPID = "PARAM_REQUIRED_STRING_APPID";

    private GridView imageUploadGridView;
    private GridAdapter adapter;
    private ProgressDialog progressDialog;

    private EditText price;
    private Button commit;

    private String taskId;

    @Override
    public boolean parseParams(Bundle bundle) {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra(PARAM_REQUIRED_STRING_APPID);
        }
        // A missing or empty task id makes this return false.
        return !TextUtils.isEmpty(taskId);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_baodan;
    }

    @Override
    public void findViews() {
        // A String argument binds to the base setTitle(String), so only the toolbar text is set.
        setTitle("报单");
        imageUploadGridView= (GridView) findViewById(R.id.image_upload_gridview);
        price = (EditText) findViewById(R.id.service_edtx_price);
        commit = (Button) findViewById(R.id.service_btn_commit);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Restores the camera file path so a result that arrives after the activity is recreated
        // still knows which file was written.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(STATE_PATH, "");
        }
        // A transparent selector hides the pressed highlight on grid cells.
        imageUploadGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        imageUploadGridView.setAdapter(adapter);
        imageUploadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                // The cell after the last bitmap is the add tile; with 2 images, positions 0 and 1
                // open PhotoActivity with that index as "ID", and position 2 opens the picker
                // popup.
                if(position == Bimp.bmp.size()) {
                    new PopupWindows(BaoDanActivity.this, imageUploadGridView);
                }
                else {
                    Intent intent = new Intent(BaoDanActivity.this,PhotoActivity.class);
                    intent.putExtra("ID",position);
                    startActivity(intent);
                }
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitOrder();
            }
        });
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the user returns from the camera, album or preview, so newly added
        // paths are decoded here.
        adapter.update();
        super.onRestart();
    }

    public class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile.
            return (Bimp.bmp.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return Bimp.bmp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell once and keeps its ImageView in a holder for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.service_add));
                // Once 4 images exist, the add tile at position 4 is hidden, so no more than four
                // can be chosen from the grid.
                if (position == 4) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }
            return convertView;
        }
    }

    /**
     * Created while the activity is being built on the main thread, so messages from the loading
     * thread update the adapter on that thread; what 1 means the images changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Decodes Bimp.drr from index Bimp.max onward into Bimp.bmp, keeping bmp aligned with
     * drr[0..max). It posts a refresh after each image and once at the end. Example: 3 paths with
     * max 1 decode 2 images and send 3 messages. A path that cannot be decoded is dropped from drr.
     * Loaders run one at a time, so a second one finds the paths already decoded.
     */
    public void loading() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (Bimp.class) {
                    while(true) {
                        // Finished when every path has been decoded; a last refresh is posted
                        // before leaving.
                        if(Bimp.max ==Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        }
                        else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                            catch(IOException e) {
                                e.printStackTrace();
                                // max is not advanced, so the next loop reads the path that moved
                                // into this index.
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadData() {

    }

    /**
     * Request code of the camera, passed in photo() and matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Path of the last camera file, kept until the result arrives, across a recreation too.
     */
    private String path = "";

    /**
     * Bundle key for the camera path saved in onSaveInstanceState.
     */
    private static final String STATE_PATH = "path";

    public static void launch(Activity context, String taskId){
        Intent intent = new Intent(context, BaoDanActivity.class);
        intent.putExtra(PARAM_REQUIRED_STRING_APPID, taskId);
        context.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK after a successful submit, set in commitOrderReal.
     */
    public static void launchForResult(Activity activity, String taskId, int code){
        Intent intent = new Intent(activity, BaoDanActivity.class);
        intent.putExtra(PARAM_REQUIRED_STRING_APPID, taskId);
        activity.startActivityForResult(intent,code);
    }

    public void photo() {
        Intent openCameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go into a folder under external storage, named by the current time in
        // milliseconds, e.g. "<millis>.jpeg".
        File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/CloudWrench");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        File picFile = new File(pictureFileDir, System.currentTimeMillis() + ".jpeg");
        // Stored before the camera starts; onActivityResult adds this path rather than reading
        // anything from the returned intent.
        path = picFile.getPath();
        if (!(picFile.exists()))
        {
            try {
                picFile.createNewFile();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // The camera writes its full-size photo to this file URI through EXTRA_OUTPUT.
        Uri photoUri = Uri.fromFile(picFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(openCameraIntent,TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        switch(requestCode) {
            case TAKE_PICTURE:
                // A path is recorded only while fewer than 4 exist; decoding happens later through
                // adapter.update in onRestart.
                if(Bimp.drr.size() < 4 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across process death or recreation.
        outState.putString(STATE_PATH, path);
    }

    @Override
    public void onDestroy() {
        // Bimp state is static and shared across screens. It is reset when the page closes so the
        // next visit starts empty and max matches drr again; a recreated page keeps it.
        if (isFinishing()) {
            Bimp.bmp.clear();
            Bimp.max = 0;
            Bimp.drr.clear();
        }
        super.onDestroy();
    }

    private void commitOrder(){
        // Fewer than 4 decoded bitmaps blocks submission before the price is checked.
        if (Bimp.bmp != null && Bimp.bmp.size() < 4){
            ToastUtils.showShortToast(this, "请上传4张施工照片");
        }else if (TextUtils.isEmpty(price.getText().toString().trim())){
            ToastUtils.showShortToast(this, "请输入施工价格");
        }else {
            // The dialog cannot be dismissed by the user; only the request outcome closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("资料上传中，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new AsyncTask<Void, Integer, String>(){
                @Override
                protected String doInBackground(Void... params) {
                    StringBuilder images64 = new StringBuilder();
                    if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
                        // Each bitmap gets the "CloudWrench@JPEG" prefix, and items are joined by
                        // commas with none after the last one; 4 images give four prefixed items
                        // and three commas.
                        for (int i = 0; i < Bimp.bmp.size(); i++) {
                            if (i < Bimp.bmp.size() - 1) {
                                images64.append("CloudWrench@JPEG" + Bitmap2StrByBase64(Bimp.bmp.get(i)) + ",");
                            } else {
                                images64.append("CloudWrench@JPEG" + Bitmap2StrByBase64(Bimp.bmp.get(i)));
                            }
                        }
                    }
                    return images64.toString();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String imageBase64Data) {
                    super.onPostExecute(imageBase64Data);
                    if (imageBase64Data != null) {
                        // The joined string becomes the image payload of the request.
                        commitOrderReal(imageBase64Data);
                    }else {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        ToastUtils.showShortToast(BaoDanActivity.this, "报单失败，请稍后再试");
                    }
                }
            }.execute();
        }
    }

    private void commitOrderReal(String imageBase64Data){
        // The price is read again and trimmed when the request is built.
        new CommitOrderRequest(this, imageBase64Data, taskId, price.getText().toString().trim(), new CloudWrenchResponseListener() {
            @Override
            public void onCompleted(Object o) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // RESULT_OK tells a launchForResult caller that the report was accepted.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(CloudWrenchResponseError error) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ToastUtils.showShortToast(BaoDanActivity.this, "报单失败，请稍后再试");
            }
        }).commit(this);
    }

    public String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 100; Base64.DEFAULT wraps its output with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Full-screen transparent picker that shows itself from its constructor. The camera button
     * calls photo, the album button opens ImageBucketActivity and sets Bimp.act_bool to false, and
     * cancel or a touch on the outside area closes it.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.select_pic_popup, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            View out = view.findViewById(R.id.outside_layout);
            out.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed after the popup closes.
                    dismiss();
                    return false;
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            photoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(BaoDanActivity.this, ImageBucketActivity.class);
                    startActivity(intent);
                    Bimp.act_bool = false;
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    dismiss();
                }
            });
        }
    }

    /**
     * Caches a grid cell's ImageView so getView need not search for it again.
     */
    public class ViewHolder {
        public ImageView image;
    }
}
