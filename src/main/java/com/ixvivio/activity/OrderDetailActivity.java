/*
 * Shows one work order fetched by id and drives the bottom button through an accept-then-declare
 * flow. launch puts the id in the intent, parseParams reads it back, and loadData sends an
 * OrderDetailRequest whose Task result fills the text fields, the image grid and the button. The
 * task node picks the status text and which click handler is installed: node 1 gets the accept
 * dialog from initButton, and nodes 2 to 4 get the declare action from initBaoDanButton. Accepting
 * switches the button to the declare action in place, and a RESULT_OK return from the declare
 * screen shows it as declared.
 */
package com.ixvivio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.CloudWrenchDialog;
import com.ixvivio.R;
import com.ixvivio.bean.Order;
import com.ixvivio.bean.Task;
import com.ixvivio.controller.PageName;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.ConfireOrderRequest;
import com.ixvivio.net.request.OrderDetailRequest;
import com.ixvivio.util.ToastUtils;
import com.ixvivio.view.HintView;

import me.xiaopan.sketch.DisplayOptions;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.TransitionImageDisplayer;

@PageName("OrderDetailActivity")
public class OrderDetailActivity extends CloudWrenchActivity {

    //进入
    public static String ORDER_ID = "order_id";
    /**
     * Request code that both declare handlers pass to BaoDanActivity.launchForResult;
     * onActivityResult reacts to the result code alone.
     */
    public static int REQUEST_ORDER_BAODAN_RESULT = 601;

    private TextView orderStatus;
    private TextView orderTime;
    private TextView orderType;
    private TextView name;
    private TextView phone;
    private TextView address;
    private TextView des;
    private RelativeLayout picLayout;
    private TextView button;
    private HintView hintView;
    /**
     * Set in parseParams and sent by loadData with the detail request.
     */
    private String orderId;
    /**
     * Rebuilt on each successful load that has a non-empty image path.
     */
    private GridAdapter adapter;
    private GridView gridView;

    private TextView money;
    private TextView tvOrderId;

    @Override
    public void findViews() {
        orderStatus = (TextView) findViewById(R.id.tv_order_detail_status);
        tvOrderId = (TextView) findViewById(R.id.tv_order_detail_orderid);
        orderTime = (TextView) findViewById(R.id.tv_order_detail_ordertime);
        orderType = (TextView) findViewById(R.id.tv_order_detail_type);
        name = (TextView) findViewById(R.id.tv_order_detail_name);
        phone = (TextView) findViewById(R.id.tv_order_detail_phone);
        address = (TextView) findViewById(R.id.tv_order_detail_address);
        des = (TextView) findViewById(R.id.tv_order_detail_des);

        gridView = (GridView) findViewById(R.id.order_gridview);

        button = (TextView) findViewById(R.id.tv_order_detail_bottom);

        hintView = (HintView) findViewById(R.id.hint_order_detail_hint);

        picLayout = (RelativeLayout) findViewById(R.id.pic_layout);

        money = (TextView) findViewById(R.id.tv_order_detail_money);
    }

    /**
     * Caches the image view of a grid cell in the cell's tag, so a recycled cell skips
     * findViewById.
     */
    public class ViewHolder {
        public SketchImageView image;
    }

    /**
     * Feeds one image URL per grid cell, taken from the order's image path after splitting it on
     * semicolons.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private String[] pics;

        public GridAdapter(Context context, String[] pics){
            this.inflater = LayoutInflater.from(context);
            this.pics = pics;
        }

        @Override
        public int getCount() {
            // The array is never null here, because loadData builds the adapter only for a
            // non-empty image path.
            return pics.length;
        }

        @Override
        public Object getItem(int position) {
            return pics[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the URLs have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Display options are set once, when a cell is first inflated; a recycled cell keeps
            // them and only gets a new URL below.
            if (convertView == null) {
                convertView =    inflater.inflate(R.layout.item_order_detail_grida, parent, false);
                holder = new ViewHolder();

                holder.image = (SketchImageView) convertView.findViewById(R.id.item_grida_image);

                DisplayOptions displayOptions =  new DisplayOptions();
                displayOptions.setImageDisplayer(new TransitionImageDisplayer());  // 显示图片渐变动画
                displayOptions.setResizeByFixedSize(true);  // 让图片变成和指定的imageView完全一致的尺寸
                displayOptions.setLoadingImage(R.drawable.moren_pic);
                holder.image.setDisplayOptions(displayOptions);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs for new and recycled cells alike, so a reused cell shows the URL for its new
            // position and not the one it showed before.
            holder.image.displayImage(pics[position]);

            return convertView;
        }
    }

    /**
     * The id must be non-empty, or parseParams rejects the launch.
     */
    public static void launch(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        Intent intent = getIntent();

        boolean result = false;
        if (intent != null) {
            orderId = intent.getStringExtra(ORDER_ID);
            result = !TextUtils.isEmpty(orderId);
        }

        return result;
    }


    @Override
    public void loadData() {
        // The loading hint stays up until the success path hides it, or until the error path
        // replaces it with the error state.
        hintView.loading().show();

        //请求任务详情
        new OrderDetailRequest(this, orderId, new CloudWrenchResponseListener<Task>() {

            @Override
            public void onCompleted(final Task task) {

                //显示状态和底部button
                int taskNode = task.getOrder().getTaskProgress().getTasknode();
                switch (taskNode) {
                    // Submitted but not yet accepted: the button gets the accent colour, becomes
                    // clickable and opens the accept dialog.
                    case 1:
                        orderStatus.setText("已提交");
                        button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        button.setClickable(true);
                        initButton(task.getOrder().getId());
                        break;
                    // Accepted, finished and after-sales orders all share the declare button; only
                    // the status text differs, and finished orders also get the accent text
                    // colour.
                    case 2:
                        orderStatus.setText("已接单");
                        initBaoDanButton(task.getOrder());
                        break;
                    case 3:
                        orderStatus.setText("已完成");
                        orderStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                        initBaoDanButton(task.getOrder());
                        break;
                    case 4:
                        orderStatus.setText("售后中");
                        initBaoDanButton(task.getOrder());
                        break;
                    // Any other node greys out the button and makes it unclickable, without
                    // installing a click handler.
                    default:
                        orderStatus.setText("未知");
                        button.setBackgroundColor(getResources().getColor(R.color.capture_text_cover_bg));
                        button.setClickable(false);
                        break;
                }

                //显示工单信息
                tvOrderId.setText(task.getOrder().getUid());
                orderTime.setText(task.getOrder().getCreateDate());
                orderType.setText(task.getOrder().getCatagory());
                name.setText(task.getOrder().getGuestname());
                phone.setText(task.getOrder().getGuestphone());
                address.setText(task.getOrder().getDetailaddr());
                des.setText(task.getOrder().getGuestremark());
                money.setText(task.getOrder().getOrderTime());


                // INVISIBLE hides the picture area but keeps its space in the layout.
                if (TextUtils.isEmpty(task.getOrder().getImgpath())) {
                    picLayout.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(task.getOrder().getImgpath())) {

                    // String.split drops trailing empty strings, so a path of "a.jpg;b.jpg;" still
                    // gives two cells.
                    String[] pics = task.getOrder().getImgpath().split(";");

                    adapter = new GridAdapter(gridView.getContext(), pics);
                    gridView.setAdapter(adapter);


                     //点击查看原图

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(OrderDetailActivity.this, OrderDetailPhotoActivity.class);
                            intent.putExtra("photo_urls", task.getOrder().getImgpath());
                            startActivity(intent);
                        }
                    });

                }


                hintView.hidden();
            }

            @Override
            public void onError(CloudWrenchResponseError error) {
                // The retry action calls loadData again, which shows the loading hint once more
                // and resends the request for the same orderId.
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);

    }

    /**
     * A declaration flag of 1 shows the button as already declared, greyed and unclickable; any
     * other value turns it into a declare button that opens BaoDanActivity for a result. A null
     * order, or an order without progress that fails the first test, leaves the button untouched
     * in the null case.
     */
    private void initBaoDanButton(final Order order) {

        if (order != null && order.getTaskProgress() != null && 1 == order.getTaskProgress().getIsdeclar()) {
            button.setText("已报单");
            button.setBackgroundColor(getResources().getColor(R.color.capture_text_cover_bg));
            button.setClickable(false);
        } else if (order != null) {
            button.setText("报单");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaoDanActivity.launchForResult(OrderDetailActivity.this, order.getId(), REQUEST_ORDER_BAODAN_RESULT);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK:
                button.setText("已报单");
                button.setBackgroundColor(getResources().getColor(R.color.capture_text_cover_bg));
                button.setClickable(false);
                break;
        }
    }

    /**
     * The tap opens a dialog that cannot be cancelled, and its positive button sends
     * ConfireOrderRequest for this order id.
     */
    private void initButton(final String orderId) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CloudWrenchDialog.Builder builder = new CloudWrenchDialog.Builder(OrderDetailActivity.this);
                builder.setTitle("确认接单");
                builder.setMessage("您确认接单吗?接单后请立即联系报修人哟!");
                builder.setCancelable(false);
                builder.setPositiveButton("立刻确认", new CloudWrenchDialog.OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
                        // On success the button switches in place to the declare action for the
                        // same id, without reloading the order; on error only a toast appears and
                        // the accept handler stays installed.
                        new ConfireOrderRequest(OrderDetailActivity.this, orderId, new CloudWrenchResponseListener() {
                            @Override
                            public void onError(CloudWrenchResponseError error) {

                                ToastUtils.showShortToast(OrderDetailActivity.this, error.getCaseMessage(OrderDetailActivity.this));
                            }

                            @Override
                            public void onCompleted(Object o) {
                                button.setText("报单");
                                button.setClickable(true);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BaoDanActivity.launchForResult(OrderDetailActivity.this, orderId, REQUEST_ORDER_BAODAN_RESULT);
                                    }
                                });
                            }
                        }).commit(OrderDetailActivity.this);
                        return false;
                    }
                });
                builder.setNegativeButton("再等等", new CloudWrenchDialog.OnClickListener() {
                    @Override
                    public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
                        // Closes the dialog with no request sent, so the button still offers to
                        // accept.
                        dialog.dismiss();
                        return false;
                    }
                });
                builder.create().show();
            }
        });
    }
}
