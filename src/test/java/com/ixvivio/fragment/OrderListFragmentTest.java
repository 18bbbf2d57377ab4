/*
 * Drives MainActivity under Robolectric against a stubbed backend and checks the two order lists
 * inside an OrderFragment page: paging, status labels, retries after failed loads, refresh, the
 * failed and empty hints, the login redirect, and taps on rows. Each test resets app state through
 * AppTestSupport and signs a worker in when it needs one, then builds the activity. The list
 * fragments are found by walking each page fragment's child manager. Loading is asynchronous, so
 * checks poll with await, and advance drives the main looper before views are read.
 */
package com.ixvivio.fragment;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.R;
import com.ixvivio.activity.LoginActivity;
import com.ixvivio.activity.MainActivity;
import com.ixvivio.activity.OrderDetailActivity;
import com.ixvivio.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {
    /**
     * Set by each test before list() or any helper that reaches the activity is called.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Returns the first child fragment of the given type under any OrderFragment page, and throws
     * AssertionError, failing the test, when none exists yet.
     */
    private <T extends Fragment> T list(Class<T> type) {
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof OrderFragment) {
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView recycler(Fragment fragment) {
        // Both list fragments are read through the same recycler view id.
        return fragment.getView().findViewById(R.id.recycler_notFinishOrderListFragment_content);
    }

    private int count(Fragment fragment) {
        RecyclerView.Adapter adapter = recycler(fragment).getAdapter();
        // A missing adapter counts as zero rows, so await can poll this before the first response
        // has bound one.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View hint(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Scrolls to the last row, bringing the load-more footer into view.
     */
    private void scrollToEnd(Fragment fragment) {
        RecyclerView recyclerView = recycler(fragment);
        // Unlike count, this needs the adapter to be set already. advance(100) lets layout run,
        // along with any load the scroll sets off.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        AppTestSupport.advance(100);
    }

    private View row(Fragment fragment, int position) throws InterruptedException {
        RecyclerView recyclerView = recycler(fragment);
        recyclerView.scrollToPosition(position);
        AppTestSupport.advance(100);
        // The scroll must come first, because findViewHolderForAdapterPosition only finds rows
        // that are laid out and returns null for the rest.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void startSignedIn() throws Exception {
        AppTestSupport.freshApp();
        // The user is signed in before the activity is built, so the first load already has a
        // user.
        AppTestSupport.signInWorker();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void firstPageThenLoadMoreUntilTheServerHasNoMore() throws Exception {
        startSignedIn();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        // With the stub's data the first page gives eight rows: seven orders plus the load-more
        // footer, which loadMoreFailureRetriesTheSamePage finds at position 7.
        await(() -> count(notFinished) == 8);
        View first = row(notFinished, 0);
        assertEquals("CW20260001", text(first, R.id.order_id));
        assertEquals("张伟", text(first, R.id.order_name));
        assertEquals("13800000001", text(first, R.id.order_phone));
        assertEquals("上海市浦东新区世纪大道10号", text(first, R.id.order_address));
        assertEquals("2026-12-01 09:30", text(first, R.id.order_item_date));

        scrollToEnd(notFinished);
        // The second page brings the total to ten rows. The repeated scroll must add none, because
        // the server has nothing more.
        await(() -> count(notFinished) == 10);
        scrollToEnd(notFinished);
        assertEquals(10, count(notFinished));

        HasFinishOrderListFragment finished = list(HasFinishOrderListFragment.class);
        // The finished list loads on its own and holds three rows.
        await(() -> count(finished) == 3);
    }

    @Test
    public void statusLabelFollowsTheTaskNode() throws Exception {
        startSignedIn();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        await(() -> count(notFinished) == 8);
        // One expected label for each of positions 0 to 6, taken from each order's task node.
        String[] labels = {"已提交", "已提交", "已接单", "已接单", "已完成", "售后中", "已提交"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(row(notFinished, i), R.id.tv_order_item_status));
        }
        scrollToEnd(notFinished);
        await(() -> count(notFinished) == 10);
        // Row 9 exists only after the second page arrives, so its label is checked after that
        // load.
        assertEquals("异常状态", text(row(notFinished, 9), R.id.tv_order_item_status));
    }

    @Test
    public void loadMoreFailureRetriesTheSamePage() throws Exception {
        startSignedIn();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        await(() -> count(notFinished) == 8);
        // Breaking the backend before the scroll makes the load-more request fail, while the first
        // page stays loaded.
        AppTestSupport.breakBackend();
        scrollToEnd(notFinished);
        View footer = row(notFinished, 7);
        View retry = footer.findViewById(R.id.text_loadMoreListItem_error);
        await(() -> retry.getVisibility() == View.VISIBLE);
        // The failed page adds no rows, so the footer stays at position 7 and the count at eight.
        assertEquals(8, count(notFinished));

        AppTestSupport.mendBackend();
        retry.performClick();
        await(() -> count(notFinished) == 10);
        // Position 7 now holds the eighth order, the one right after the first page's seven. This
        // shows the retry asked for the page that failed, neither skipping nor repeating one.
        assertEquals("CW20260008", text(row(notFinished, 7), R.id.order_id));
    }

    @Test
    public void refreshReloadsAndAFailedRefreshKeepsTheList() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        await(() -> count(notFinished) == 8);

        // With the first order dropped on the server, a refresh that reloads from the first page
        // puts the former second order at the top.
        backend.orders().remove(0);
        notFinished.onRefresh();
        await(() -> "CW20260002".equals(text(recycler(notFinished).findViewHolderForAdapterPosition(0).itemView, R.id.order_id)));

        AppTestSupport.breakBackend();
        notFinished.onRefresh();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed refresh is reported through a toast, and the eight rows already shown stay in
        // place.
        assertEquals("无法连接服务器，连接被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(8, count(notFinished));
    }

    @Test
    public void firstLoadFailureShowsRetryAndNoOrdersShowsTheEmptyHint() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        // The backend is broken before the activity is built, so the first loads fail and the
        // failed hint appears.
        AppTestSupport.breakBackend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        // The null check is needed because the hint's views may not exist until the failed state
        // is first shown.
        await(() -> hint(notFinished, R.id.text_failedHintView_reload) != null
                && hint(notFinished, R.id.text_failedHintView_reload).isShown());
        assertEquals("无法连接服务器，连接被拒绝", text(notFinished.getView(), R.id.text_failedHintView_message));

        backend.orders().remove(0);
        AppTestSupport.mendBackend();
        hint(notFinished, R.id.text_failedHintView_reload).performClick();
        // With one order removed, the first page still fills eight rows: seven orders and the
        // footer.
        await(() -> count(notFinished) == 8);

        // With every order gone, reloading the finished list through its failed hint's button ends
        // in the empty hint instead of rows.
        backend.orders().asList().clear();
        HasFinishOrderListFragment finished = list(HasFinishOrderListFragment.class);
        hint(finished, R.id.text_failedHintView_reload).performClick();
        await(() -> hint(finished, R.id.text_emptyHintView_message) != null
                && hint(finished, R.id.text_emptyHintView_message).isShown());
        assertEquals("暂无订单信息", text(finished.getView(), R.id.text_emptyHintView_message));
    }

    @Test
    public void withoutUserTheHintOpensLoginAndTheListLoadsAfterIt() throws Exception {
        AppTestSupport.freshApp();
        // No user is signed in, so the hint's button offers login instead of a retry.
        AppTestSupport.breakBackend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        TextView loginButton = (TextView) hint(notFinished, R.id.text_failedHintView_reload);
        assertEquals("请先登录", loginButton.getText().toString());
        loginButton.performClick();
        // The login screen is started for a result, and that result is what makes the list load
        // below.
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        AppTestSupport.mendBackend();
        AppTestSupport.signInWorker();
        // The backend is mended and the user saved before RESULT_OK is delivered, because the list
        // loads once the result arrives.
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, null);
        await(() -> count(notFinished) == 8);
    }

    @Test
    public void tapOpensTheDetailAndLongPressCallsAfterConfirming() throws Exception {
        startSignedIn();
        NotFinishOrderListFragment notFinished = list(NotFinishOrderListFragment.class);
        await(() -> count(notFinished) == 8);
        FragmentActivity activity = controller.get();
        // Clears activities started during setup, so the next started activity is the one the tap
        // opens.
        shadowOf(activity).clearNextStartedActivities();

        row(notFinished, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the order's id, not the order number shown in the row.
        assertEquals("1002", detail.getStringExtra(OrderDetailActivity.ORDER_ID));

        // performLongClick returns true only when the long press is consumed. Here it opens a
        // confirmation dialog instead of dialling.
        assertTrue(row(notFinished, 1).performLongClick());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确认拨打13800000002吗？", text(dialog, R.id.text_dialogContent_message));
        TextView call = dialog.findViewById(R.id.button_dialog_confirm);
        assertEquals("立即拨打", call.getText().toString());
        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Confirming starts a direct call to the row's phone number, given as a tel: URI.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }
}
