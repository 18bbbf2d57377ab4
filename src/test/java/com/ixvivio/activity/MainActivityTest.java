/*
 * Tests MainActivity. Its two tabs and ViewPager move together, and the current page survives
 * saved instance state. Back must be pressed twice to leave. With no stored user, it signs the
 * device in as a guest and stores nothing if that fails. For a signed-in worker, it offers an
 * update whose download is queued over Wi-Fi only. Completion broadcasts for another download, or
 * for a file not signed like the app, open no installer, and the download receiver is gone after
 * destroy.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.bean.User;
import com.ixvivio.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsAndSwipesMoveTogetherAndThePageSurvivesARestart() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager_mainActivity_content);
        View ordersTab = activity.findViewById(R.id.button_mainActivity_tab2);
        View accountTab = activity.findViewById(R.id.button_mainActivity_tab3);
        // The orders tab matches page 0 and starts selected.
        assertTrue(ordersTab.isSelected());

        accountTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(accountTab.isSelected());
        assertFalse(ordersTab.isSelected());

        // A programmatic swipe to page 0 moves the selection back, so the tabs follow the pager
        // and not just clicks.
        pager.setCurrentItem(0, true);
        assertTrue(ordersTab.isSelected());
        assertFalse(accountTab.isSelected());

        accountTab.performClick();
        Bundle state = new Bundle();
        // Saving state with page 1 showing and building a new activity from that bundle restores
        // page 1 and its tab.
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(1, ((ViewPager) restored.findViewById(R.id.pager_mainActivity_content)).getCurrentItem());
        assertTrue(restored.findViewById(R.id.button_mainActivity_tab3).isSelected());
    }

    @Test
    public void backOnceShowsThePromptTwiceLeaves() throws Exception {
        AppTestSupport.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press toasts the prompt and does not finish; a second press finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出云扳手", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutUserSignsInTheDeviceAsGuest() throws Exception {
        AppTestSupport.freshApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        CloudWrenchUserManager users = CloudWrenchUserManager.with(RuntimeEnvironment.getApplication());
        // With no user stored, starting the activity signs in a guest with a ticket, a nickname
        // beginning with 游客 and no bound phone.
        await(users::isLogin);
        User guest = users.getUser();
        assertNotNull(guest.getTicket());
        assertTrue(guest.getNickName().startsWith("游客"));
        assertFalse(guest.isBindPhone());
    }

    @Test
    public void failedGuestSignInStoresNothing() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.breakBackend();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition turns true only after 1500 ms, which gives the failing sign-in that long
        // before the check that no user was stored.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(CloudWrenchUserManager.with(RuntimeEnvironment.getApplication()).isLogin());
    }
    /**
     * Finds a view by id in the most recently shown dialog.
     */
    private static TextView dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndLaterDownloadsNothing() throws Exception {
        AppTestSupport.freshApp();
        // A signed-in worker gets the update dialog, whose message carries the stub's version 1.1
        // and its notes.
        AppTestSupport.signInWorker();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本更新", dialogView(R.id.text_dialog_title).getText().toString());
        assertEquals("版本号：1.1\n更新说明：\n修复已知问题", dialogView(R.id.text_dialogContent_message).getText().toString());
        TextView later = dialogView(R.id.button_dialog_cancel);
        assertEquals("稍后更新", later.getText().toString());
        // Choosing later dismisses the dialog and queues no download.
        later.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    /**
     * The app targets an SDK below Q, where a device lets it download into any public folder;
     * Robolectric's request allows only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow wraps, returned so that chained builder calls keep working.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Sets the destination from the public directory directly, skipping the check that
            // limits it to standard directories.
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void updateNowDownloadsOverWifiAndOnlyThisDownloadOfASignedArchiveOpensTheInstaller() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView now = dialogView(R.id.button_dialog_confirm);
        assertEquals("立即更新", now.getText().toString());
        now.performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The APK URL is the stub's base URL with its /f part replaced by the file path, and the
        // request is limited to Wi-Fi.
        assertEquals(backend.baseUrl().replace("/f", "/files/cloudwrench-1.1.apk"), shadowOf(request).getUri().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());

        // Another download's completion, then this one's: the file there is no package signed
        // like the app, so neither opens the installer.
        Application application = RuntimeEnvironment.getApplication();
        // Writes text that is not a package at the request's destination, so the completion
        // handler has a file to inspect.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "not a package".getBytes(StandardCharsets.UTF_8));
        // Broadcasts completion for another id first and then for this one, idling the main looper
        // after each so the receiver runs before the next.
        for (long completed : new long[]{id + 1, id}) {
            application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, completed));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Neither broadcast started an activity on the application.
        assertNull(shadowOf(application).getNextStartedActivity());
        controller.pause().stop().destroy();
        // After destroy, no download receiver remains registered.
        assertEquals(0, AppTestSupport.downloadReceivers());
    }
}
