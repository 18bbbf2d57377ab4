/*
 * Robolectric tests that drive OrderDetailActivity against the backend stub from AppTestSupport.
 * Each test resets the app with freshApp, signs in a worker, opens an order by id through open,
 * and then awaits a non-empty status text, because the order arrives asynchronously. After that it
 * checks the shown fields, the photo grid and viewer, how the bottom button follows the task node,
 * the accept dialog, server refusals and the failed-load retry. The helpers read view text, tell
 * whether an ImageView holds a loaded image, press buttons in the latest dialog, and take the
 * single report launch.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.R;
import com.ixvivio.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.xiaopan.sketch.RecycleBitmapDrawable;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Puts the order id in the ORDER_ID extra and runs setup, which goes through create, start and
     * resume; the caller must still wait for the load to finish.
     */
    private ActivityController<OrderDetailActivity> open(String orderId) {
        return Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra(OrderDetailActivity.ORDER_ID, orderId)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An image counts as loaded once the loader has replaced the placeholder with a
     * RecycleBitmapDrawable, or with a TransitionDrawable when the image fades in; any other
     * drawable, or null, means it is still loading.
     */
    private static boolean loaded(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof RecycleBitmapDrawable
                || drawable instanceof android.graphics.drawable.TransitionDrawable;
    }

    /**
     * Searches the decor view of the most recently shown dialog, so it only works after the dialog
     * has opened; if the id is not found, findViewById returns null and the click throws.
     */
    private static View clickDialogButton(int id) {
        View button = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
        button.performClick();
        return button;
    }

    /**
     * The one page the report button opens: the report page, for a result.
     */
    private static Intent reportLaunch(Activity activity) {
        // Takes the first activity started for a result and requires the report request code; the
        // second read must be empty, so two launches from one click fail the test.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderDetailActivity.REQUEST_ORDER_BAODAN_RESULT, started.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        return started.intent;
    }

    @Test
    public void showsTheOrderAndItsPhotosWhichOpenTheViewer() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        OrderDetailActivity activity = open("1001").get();
        // The status view stays empty until the order arrives, so non-empty text marks the end of
        // the load.
        await(() -> text(activity, R.id.tv_order_detail_status).length() > 0);
        assertEquals("已提交", text(activity, R.id.tv_order_detail_status));
        assertEquals("CW20260001", text(activity, R.id.tv_order_detail_orderid));
        assertEquals("张伟", text(activity, R.id.tv_order_detail_name));
        assertEquals("13800000001", text(activity, R.id.tv_order_detail_phone));
        assertEquals("请上门前电话联系", text(activity, R.id.tv_order_detail_des));

        GridView grid = activity.findViewById(R.id.order_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Lets 100 ms of scheduled work run before the grid's first child is read and its image
        // awaited.
        AppTestSupport.advance(100);
        ImageView firstPhoto = grid.getChildAt(0).findViewById(R.id.item_grida_image);
        await(() -> loaded(firstPhoto));

        // Clicking the second photo still sends every photo: photo_urls joins both file URLs with
        // ';', each built by replacing "/f" in the backend's base URL with that file's path.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        String urls = viewer.getStringExtra("photo_urls");
        assertEquals(AppTestSupport.backend().baseUrl().replace("/f", "/files/photo-a.png;")
                + AppTestSupport.backend().baseUrl().replace("/f", "/files/photo-b.png"), urls);

        // The viewer is built from the intent the click produced, so it must create one ImageView
        // per URL and load both of them.
        OrderDetailPhotoActivity photos = Robolectric.buildActivity(OrderDetailPhotoActivity.class, viewer).setup().get();
        ViewGroup photosLayout = photos.findViewById(R.id.layout_orderDetailPhotoActivity_photos);
        assertEquals(2, photosLayout.getChildCount());
        await(() -> loaded((ImageView) photosLayout.getChildAt(0)) && loaded((ImageView) photosLayout.getChildAt(1)));
    }

    @Test
    public void statusAndBottomButtonFollowTheTaskNode() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        // Each row holds an order id, the expected status text, the expected bottom-button label
        // and whether that button is clickable; the last row is a task node the client shows as
        // unknown. The id is the assertion message, so a failure names its row.
        String[][] cases = {
                {"1003", "已接单", "报单", "true"},
                {"1004", "已接单", "已报单", "false"},
                {"1005", "已完成", "报单", "true"},
                {"1006", "售后中", "报单", "true"},
                {"1010", "未知", "接单", "false"}};
        for (String[] expected : cases) {
            OrderDetailActivity activity = open(expected[0]).get();
            await(() -> text(activity, R.id.tv_order_detail_status).length() > 0);
            assertEquals(expected[0], expected[1], text(activity, R.id.tv_order_detail_status));
            assertEquals(expected[0], expected[2], text(activity, R.id.tv_order_detail_bottom));
            assertEquals(expected[0], Boolean.parseBoolean(expected[3]), activity.findViewById(R.id.tv_order_detail_bottom).isClickable());
        }
        // Order 1003 is opened again to follow the report path: the click launches the report page
        // with the order id, RESULT_OK is fed back, and the button must then show the reported
        // label and stop taking clicks.
        OrderDetailActivity reportable = open("1003").get();
        await(() -> text(reportable, R.id.tv_order_detail_status).length() > 0);
        reportable.findViewById(R.id.tv_order_detail_bottom).performClick();
        Intent report = reportLaunch(reportable);
        assertEquals("1003", report.getStringExtra(BaoDanActivity.PARAM_REQUIRED_STRING_APPID));
        shadowOf(reportable).receiveResult(report, Activity.RESULT_OK, null);
        assertEquals("已报单", text(reportable, R.id.tv_order_detail_bottom));
        assertFalse(reportable.findViewById(R.id.tv_order_detail_bottom).isClickable());
    }

    @Test
    public void acceptAfterConfirmingTurnsTheButtonIntoReport() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        OrderDetailActivity activity = open("1001").get();
        await(() -> text(activity, R.id.tv_order_detail_status).length() > 0);
        View button = activity.findViewById(R.id.tv_order_detail_bottom);
        button.performClick();
        // On a fresh order the first click only opens a confirmation dialog; the accept request
        // goes out when its confirm button is pressed.
        assertEquals("确认接单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_title)).getText().toString());
        clickDialogButton(R.id.button_dialog_confirm);
        await(() -> "报单".equals(text(activity, R.id.tv_order_detail_bottom)));
        // The stub stores the accept, so the order's task node on the backend is now 2.
        assertEquals(2, backend.order("1001").getAsJsonObject("taskProgress").get("tasknode").getAsInt());

        // Drops any launches recorded so far, so reportLaunch sees only what the second click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        Intent report = reportLaunch(activity);
        assertEquals("1001", report.getStringExtra(BaoDanActivity.PARAM_REQUIRED_STRING_APPID));
    }

    @Test
    public void refusedAcceptToastsTheServersMessage() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        OrderDetailActivity activity = open("1002").get();
        await(() -> text(activity, R.id.tv_order_detail_status).length() > 0);
        // The second stored order is moved to node 2 on the backend after the page has loaded, so
        // the page still offers accept while the server refuses it. The toast must carry the
        // server's message, and the button keeps its accept label.
        backend.orders().get(1).getAsJsonObject().getAsJsonObject("taskProgress").addProperty("tasknode", 2);
        activity.findViewById(R.id.tv_order_detail_bottom).performClick();
        clickDialogButton(R.id.button_dialog_confirm);
        await(() -> "该订单已被接单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("接单", text(activity, R.id.tv_order_detail_bottom));
    }

    @Test
    public void failedLoadShowsTheHintWhoseRetryReloads() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        // The broken backend makes the first load fail. The test waits until the reload view can
        // be found, then mends the backend; the retry must load the order and bring up the grid.
        AppTestSupport.breakBackend();
        OrderDetailActivity activity = open("1001").get();
        await(() -> activity.findViewById(R.id.text_failedHintView_reload) != null);
        View retry = activity.findViewById(R.id.text_failedHintView_reload);
        assertTrue(retry.isShown());
        AppTestSupport.mendBackend();
        retry.performClick();
        await(() -> "已提交".equals(text(activity, R.id.tv_order_detail_status)));
        assertNotNull(activity.findViewById(R.id.order_gridview));
    }
}
