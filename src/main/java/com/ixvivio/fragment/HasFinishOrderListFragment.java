/*
 * Shows the orders returned by OrderListRequest with list argument 1 in a paged RecyclerView. The
 * list supports swipe-to-refresh, and a HintView covers the loading, empty, error and login
 * states. onLoadData checks for a logged-in user and then either runs loadData or offers login; a
 * successful login comes back through onActivityResult and loads again. loadData builds a fresh
 * adapter from the first page, and when more pages exist it stores nextStart and adds a load-more
 * row, from which onLoadMore requests the following page and appends it. Every callback shares the
 * adapter field, which is set only after a non-empty first page.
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
public class HasFinishOrderListFragment extends CloudWrenchFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerLoadMoreListener , OrderItemFactory.EventListener{

    private RecyclerView recyclerView;
    private HintView hintView;
    /**
     * Start position for the next load-more request, updated only when a response reports more
     * pages and sent through setStart.
     */
    private int nextStart;
    /**
     * Null until the first non-empty page arrives, replaced rather than updated by each full load
     * or refresh, and appended to by onLoadMore.
     */
    private AssemblyRecyclerAdapter adapter;

    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Lets onActivityResult tell the login screen's result apart from any other result.
     */
    private static final int REQUEST_CODE_LOGIN = 2101;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_has_finsh_order;
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_notFinishOrderListFragment_content);
        hintView = (HintView) findViewById(R.id.hint_notFinishOrderListFragment_hint);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A finished pull gesture calls onRefresh, which reloads with the spinner instead of the
        // full-screen hint.
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeColors(getActivity().getResources().getColor(R.color.actionsheet_blue));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(),
                LinearLayoutManager.VERTICAL, getContext().getResources()
                .getDrawable(R.drawable.shape_list_divider_journey_list)));

        // Refresh is enabled only while the top visible row has not moved above the list's top
        // edge, so pulling down in the middle of the list scrolls instead of refreshing.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // An empty list yields 0 and keeps refresh on; a top row at -40 pixels yields -40
                // and turns it off, while a top row at 0 turns it back on.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshWidget.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The loading hint stays until onLoadData's request result or the login prompt replaces
        // it.
        hintView.loading().show();
    }

    @Override
    public boolean isReadyData() {
        // True only once a non-empty first page has built the adapter; an empty or failed load
        // leaves it false.
        return adapter != null;
    }

    @Override
    public void onShowData() {
        // Reattaches the kept adapter instead of sending a new request.
        recyclerView.setAdapter(adapter);
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        // With no user no request is sent, and the hint instead offers a button that opens login
        // for a result.
        User user = getUserInfo();
        if (user != null) {
            loadData(false);
        } else {
            hintView.failed()
                    .retryButtonClick("请先登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.launchForResult(HasFinishOrderListFragment.this, REQUEST_CODE_LOGIN);
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the login prompt in place.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            loadData(false);
        }
    }

    /**
     * isRefresh chooses the feedback: false shows the full-screen loading hint, and true keeps the
     * current list visible under the swipe spinner. Both callbacks clear setLoading and the
     * spinner.
     */
    private void loadData(boolean isRefresh) {
        if (!isRefresh) {
            hintView.loading().show();
        } else {
            mSwipeRefreshWidget.setRefreshing(true);
        }
        setLoading(true);
        // The first page sends no start, so it begins at the request's default, and it uses the
        // same list argument 1 and size 7 as onLoadMore.
        new OrderListRequest(getContext(), 1, new CloudWrenchResponseListener<OrderList>() {

            @Override
            public void onCompleted(OrderList orderList) {
                setLoading(false);
                mSwipeRefreshWidget.setRefreshing(false);
                if (orderList != null && orderList.getOrderList() != null && orderList.getOrderList().size() > 0) {
                    // A new adapter replaces any earlier one, so a refresh drops appended pages
                    // and resets the load-more state.
                    adapter = new AssemblyRecyclerAdapter(orderList.getOrderList());
                    adapter.addItemFactory(new OrderItemFactory(HasFinishOrderListFragment.this));
                    // If the first page is also the last, this adapter gets no load-more row at
                    // all.
                    if (orderList.isHaveMore()) {
                        nextStart = orderList.getNextStart();
                        adapter.enableLoadMore(new LoadMoreRecyclerItemFactory(HasFinishOrderListFragment.this));
                    }
                    recyclerView.setAdapter(adapter);
                    hintView.hidden();
                    showData();
                } else {
                    // An empty result leaves the adapter field as it was.
                    hintView.empty("暂无订单信息").show();
                }
            }

            @Override
            public void onError(CloudWrenchResponseError error) {
                setLoading(false);
                mSwipeRefreshWidget.setRefreshing(false);
                // A failed refresh only shows a toast and leaves the list on screen; a failed full
                // load puts the error on the hint with a retry action.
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
        // Fetches the page at nextStart with the same list argument and size as the first page,
        // then appends it to the shared adapter.
        new OrderListRequest(getContext(), 1, new CloudWrenchResponseListener<OrderList>() {

            @Override
            public void onCompleted(OrderList orderList) {
                // Clears the load-more row's busy state before deciding whether more pages remain.
                adapter.loadMoreFinished();
                if (orderList != null && orderList.getOrderList() != null && orderList.getOrderList().size() > 0) {
                    // For example, a page followed by more stores its next start, say 14, for the
                    // next call; a last page or an empty page turns load-more off.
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
                // nextStart stays unchanged, so the next load-more request asks for the same page
                // again.
                adapter.loadMoreFailed();
                error.showToast(getContext());
            }
        }).setSize(7).setStart(nextStart).commit(this);
    }

    @Override
    public void onClickOrder(int position, Order order) {
        // Opens the detail screen by order id; the position is not used.
        OrderDetailActivity.launch(getActivity(),order.getId());
    }

    @Override
    public void onLongClickOrder(int position, final Order order) {

        // The guest's phone number is shown in the confirmation message and dialled only after the
        // user confirms.
        final String phone = order.getGuestphone();
        CloudWrenchDialog.Builder builder = new CloudWrenchDialog.Builder(getActivity());
        builder.setTitle("联系报修人");
        builder.setMessage("确认拨打"+phone+"吗？");
        // Back presses and outside touches do not close the dialog, so one of its buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("立即拨打", new CloudWrenchDialog.OnClickListener() {
            @Override
            public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
                // The stored number is dialled as it is, e.g. "123" becomes "tel:123".
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                // ACTION_CALL places the call without stopping at the dialer, so the app needs the
                // CALL_PHONE permission.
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
        // Reloads the first page while keeping the current list visible until the response
        // arrives.
        loadData(true);
    }
}
