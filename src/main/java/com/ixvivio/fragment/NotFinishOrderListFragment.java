/*
 * Shows the orders returned by OrderListRequest with list argument 0 in a paged RecyclerView. The
 * list supports pull-to-refresh, and a HintView covers the loading, empty, error and login states.
 * Tapping an order opens its detail screen, and a long press offers to call the guest. onLoadData
 * runs loadData only when a user is present, and otherwise a login launched for a result triggers
 * the load later. The first response creates the adapter and records nextStart, and onLoadMore
 * then appends further pages to that same adapter until a response says none remain.
 */
package com.ixvivio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvivio.CloudWrenchDialog;
import com.ixvivio.CloudWrenchFragment;
import com.ixvivio.R;
import com.ixvivio.activity.LoginActivity;
import com.ixvivio.activity.OrderDetailActivity;
import com.ixvivio.adapter.factory.LoadMoreRecyclerItemFactory;
import com.ixvivio.adapter.factory.OrderItemFactory;
import com.ixvivio.bean.Order;
import com.ixvivio.bean.OrderList;
import com.ixvivio.bean.User;
import com.ixvivio.controller.PageName;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.OrderListRequest;
import com.ixvivio.util.RecyclerViewDivider;
import com.ixvivio.view.HintView;

import me.xiaopan.assemblyadapter.AssemblyRecyclerAdapter;
import me.xiaopan.assemblyadapter.OnRecyclerLoadMoreListener;

@PageName("NotFinishOrderListFragment")
public class NotFinishOrderListFragment extends CloudWrenchFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerLoadMoreListener , OrderItemFactory.EventListener{

    private RecyclerView recyclerView;
    private HintView hintView;
    /**
     * Offset sent with setStart on load-more, taken from the latest response that reported more
     * pages.
     */
    private int nextStart;
    /**
     * Stays null until a non-empty first page, so isReadyData doubles as a "has content" check.
     */
    private AssemblyRecyclerAdapter adapter;

    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Request code that onActivityResult matches before reloading after login.
     */
    private static final int REQUEST_CODE_LOGIN = 2101;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_not_finsh_order;
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_notFinishOrderListFragment_content);
        hintView = (HintView) findViewById(R.id.hint_notFinishOrderListFragment_hint);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The swipe gesture reaches onRefresh, which calls loadData(true).
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeColors(getActivity().getResources().getColor(R.color.actionsheet_blue));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(),
                LinearLayoutManager.VERTICAL, getContext().getResources()
                .getDrawable(R.drawable.shape_list_divider_journey_list)));

        // Pull-to-refresh is allowed only when the first visible row's top is at or below the list
        // top, which stops it from firing while the user scrolls back up mid-list.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children the value is 0, so refresh stays enabled; a row partly scrolled
                // off, e.g. top at -25, gives -25 and disables it.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshWidget.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Initial state until the first request or the login prompt changes the hint.
        hintView.loading().show();
    }

    @Override
    public boolean isReadyData() {
        // False after an empty result or an error, because only the non-empty branch assigns the
        // adapter.
        return adapter != null;
    }

    @Override
    public void onShowData() {
        // Shows the existing adapter without another request.
        recyclerView.setAdapter(adapter);
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        // A missing user stops the request, and the hint's button opens login, whose result
        // returns to onActivityResult.
        User user = getUserInfo();
        if (user != null) {
            loadData(false);
        } else {
            hintView.failed()
                    .retryButtonClick("请先登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.launchForResult(NotFinishOrderListFragment.this, REQUEST_CODE_LOGIN);
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads; any other result leaves the hint unchanged.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            loadData(false);
        }
    }

    /**
     * A non-refresh load uses the full-screen loading hint, while a refresh uses the swipe spinner
     * so the old list stays visible; setLoading is cleared in both callbacks.
     */
    private void loadData(boolean isRefresh) {
        if (!isRefresh) {
            hintView.loading().show();
        } else {
            mSwipeRefreshWidget.setRefreshing(true);
        }
        setLoading(true);
        // The first request omits setStart and uses list argument 0 with size 7, matching
        // onLoadMore's request.
        new OrderListRequest(getContext(), 0, new CloudWrenchResponseListener<OrderList>() {

            @Override
            public void onCompleted(OrderList orderList) {
                setLoading(false);
                mSwipeRefreshWidget.setRefreshing(false);
                if (orderList != null && orderList.getOrderList() != null && orderList.getOrderList().size() > 0) {
                    // The new adapter discards previously appended pages, so a refresh starts the
                    // paging over.
                    adapter = new AssemblyRecyclerAdapter(orderList.getOrderList());
                    adapter.addItemFactory(new OrderItemFactory(NotFinishOrderListFragment.this));
                    // With no further pages the load-more row is never enabled on this adapter.
                    if (orderList.isHaveMore()) {
                        nextStart = orderList.getNextStart();
                        adapter.enableLoadMore(new LoadMoreRecyclerItemFactory(NotFinishOrderListFragment.this));
                    }
                    recyclerView.setAdapter(adapter);
                    hintView.hidden();
                    showData();
                } else {
                    // Nothing returned leaves any earlier adapter assigned.
                    hintView.empty("暂无订单信息").show();
                }
            }

            @Override
            public void onError(CloudWrenchResponseError error) {
                setLoading(false);
                mSwipeRefreshWidget.setRefreshing(false);
                // A refresh failure shows a toast over the current list, and a full-load failure
                // shows the error on the hint with a retry.
                if (isRefresh) {
                    error.showToast(getActivity());
                } else {
                    error.showHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }
        }).setSize(7).commit(this);
    }

    @Override
    public void onLoadMore(AssemblyRecyclerAdapter assemblyRecyclerAdapter) {
        // Requests the page starting at nextStart and appends the result to the shared adapter.
        new OrderListRequest(getContext(), 0, new CloudWrenchResponseListener<OrderList>() {

            @Override
            public void onCompleted(OrderList orderList) {
                // Ends the load-more row's loading state first, so every response path leaves it
                // idle.
                adapter.loadMoreFinished();
                if (orderList != null && orderList.getOrderList() != null && orderList.getOrderList().size() > 0) {
                    // For example, a response with more pages moves nextStart to its next start,
                    // such as 21, and a last or empty page disables further loading.
                    if (orderList.isHaveMore()) {
                        nextStart = orderList.getNextStart();
                    } else {
                        adapter.disableLoadMore();
                    }
                    adapter.append(orderList.getOrderList());
                } else {
                    adapter.disableLoadMore();
                }
            }

            @Override
            public void onError(CloudWrenchResponseError error) {
                // nextStart is not changed, so a later load-more request repeats the same start.
                adapter.loadMoreFailed();
                error.showToast(getContext());
            }
        }).setSize(7).setStart(nextStart).commit(this);
    }

    @Override
    public void onClickOrder(int position, Order order) {
        // Only the order id is passed to the detail screen.
        OrderDetailActivity.launch(getActivity(),order.getId());
    }

    @Override
    public void onLongClickOrder(int position, final Order order) {

        // The guest's number appears in the dialog message and is used for the call.
        final String phone = order.getGuestphone();
        CloudWrenchDialog.Builder builder = new CloudWrenchDialog.Builder(getActivity());
        builder.setTitle("联系报修人");
        builder.setMessage("确认拨打"+phone+"吗？");
        // Back presses and outside taps are ignored, so the user must pick a button.
        builder.setCancelable(false);
        builder.setPositiveButton("立即拨打", new CloudWrenchDialog.OnClickListener() {
            @Override
            public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
                // The stored number is dialled as it is: "123" becomes "tel:123".
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                // ACTION_CALL dials immediately instead of opening the dialer, so the app must
                // hold the CALL_PHONE permission.
                startActivity(intent);
                return false;
            }
        });
        builder.setNegativeButton("暂不拨打", new CloudWrenchDialog.OnClickListener() {
            @Override
            public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
                dialog.dismiss();
                return false;
            }
        });
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads the first page into a fresh adapter.
        loadData(true);
    }
}
