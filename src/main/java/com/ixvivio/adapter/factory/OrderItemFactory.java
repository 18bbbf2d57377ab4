/*
 * Builds the list rows for orders. isTarget claims any Order in the adapter data,
 * createAssemblyItem inflates the order row layout, and each row fills six text views from its
 * Order. Every row the factory creates shares the factory's one listener, which rows reach through
 * getItemFactory(). On tap or long press a row passes its adapter position and bound Order to that
 * listener. A null listener is allowed; both gestures then do nothing, though the long press is
 * still consumed.
 */
package com.ixvivio.adapter.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivio.R;
import com.ixvivio.bean.Order;

import me.xiaopan.assemblyadapter.AssemblyRecyclerItem;
import me.xiaopan.assemblyadapter.AssemblyRecyclerItemFactory;

/**
 * 首页列表item
 */
public class OrderItemFactory extends AssemblyRecyclerItemFactory<OrderItemFactory.OrderItem> {
    /**
     * May be null; both click handlers check it on every event rather than once at setup.
     */
    private EventListener eventListener;

    public OrderItemFactory(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean isTarget(Object o) {
        // Only Order instances get this row type; a null item fails instanceof and is not claimed.
        return o instanceof Order;
    }

    @Override
    public OrderItem createAssemblyItem(ViewGroup parent) {
        return new OrderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false), this);
    }

    /**
     * Both callbacks get the adapter position at the moment of the gesture together with the Order
     * bound to that row.
     */
    public interface EventListener {
        void onClickOrder(int position, Order order);
        void onLongClickOrder(int position, Order order);
    }

    public static class OrderItem extends AssemblyRecyclerItem<Order, OrderItemFactory> {
        private TextView orderId;
        private TextView orderName;
        private TextView orderPhone;
        private TextView orderAddress;
        private TextView orderDate;
        private TextView orderStatus;

        protected OrderItem(View convertView, OrderItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        @Override
        protected void onFindViews(View view) {
            orderId = (TextView) view.findViewById(R.id.order_id);
            orderName = (TextView) view.findViewById(R.id.order_name);
            orderPhone = (TextView) view.findViewById(R.id.order_phone);
            orderAddress = (TextView) view.findViewById(R.id.order_address);
            orderDate = (TextView) view.findViewById(R.id.order_item_date);
            orderStatus = (TextView) view.findViewById(R.id.tv_order_item_status);
        }

        @Override
        protected void onConfigViews(Context context) {
            // The listeners are set once per row view, but they read getData and
            // getAdapterPosition at click time, so a recycled row reports the order it currently
            // shows.
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemFactory().eventListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or a layout is pending, and that value is passed on as
                        // is.
                        getItemFactory().eventListener.onClickOrder(getAdapterPosition(), getData());
                    }
                }
            });

            getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getItemFactory().eventListener != null) {
                        getItemFactory().eventListener.onLongClickOrder(getAdapterPosition(), getData());
                    }
                    // Consumed, so lifting the finger after a long press does not also open the
                    // order.
                    return true;
                }
            });
        }

        @Override
        protected void onSetData(int position, Order data) {
            // uid, not id, is shown as the order number.
            orderId.setText(data.getUid());
            orderName.setText(data.getGuestname());
            orderPhone.setText(data.getGuestphone());
            orderAddress.setText(data.getDetailaddr());
            orderDate.setText(data.getCreateDate());
            // getTaskProgress must not be null here. Nodes 1 to 4 show submitted, accepted,
            // completed and after-sales; any other value, for example 0 when the JSON has no
            // tasknode, shows the abnormal-status label.
            switch (data.getTaskProgress().getTasknode()) {
                case 1:
                    orderStatus.setText("已提交");
                    break;
                case 2:
                    orderStatus.setText("已接单");
                    break;
                case 3:
                    orderStatus.setText("已完成");
                    break;
                case 4:
                    orderStatus.setText("售后中");
                    break;
                default:
                    orderStatus.setText("异常状态");
                    break;
            }
        }
    }

}
