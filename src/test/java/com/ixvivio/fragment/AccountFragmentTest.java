/*
 * Tests AccountFragment as the third tab of MainActivity. accountTab builds a new MainActivity,
 * opens the tab and returns the fragment's view, storing the controller that nextStarted and the
 * lifecycle calls use; each call replaces the previous one. The tests cover the header for
 * logged-out, guest and worker users, header refresh on resume, cache size and clearing, the about
 * page, the update check and its download receiver, and avatar changes through camera or gallery,
 * crop and upload. The popup helper presses buttons in the latest popup window.
 */
package com.ixvivio.fragment;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.activity.ImageCropActivity;
import com.ixvivio.activity.LoginActivity;
import com.ixvivio.activity.MainActivity;
import com.ixvivio.activity.MainActivityTest;
import com.ixvivio.activity.WebViewActivity;
import com.ixvivio.util.CloudWrenchFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * Set by accountTab, so accountTab must run before nextStarted or any lifecycle step.
     */
    private ActivityController<MainActivity> controller;

    /**
     * MainActivity with the account tab shown.
     */
    private View accountTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.button_mainActivity_tab3).performClick();
        // Finds the tab by type among the attached fragments rather than by position; if none is
        // found, the test fails with an AssertionError.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof AccountFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no account tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static void popupButton(int id) {
        // Uses the popup most recently shown in the application, so the click that opens it must
        // come first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void headerShowsLoggedOutGuestAndWorkerStates() throws Exception {
        AppTestSupport.freshApp();
        // The logged-out header is checked while the backend is down.
        AppTestSupport.breakBackend();
        View loggedOut = accountTab();
        assertEquals("点击登录", text(loggedOut, R.id.text_userCenterActivity_userName));
        assertFalse(loggedOut.findViewById(R.id.text_userCenterActivity_more).isShown());
        loggedOut.findViewById(R.id.text_userCenterActivity_userName).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppTestSupport.mendBackend();
        AppTestSupport.signInGuest();
        View guest = accountTab();
        assertEquals("游客g1", text(guest, R.id.text_userCenterActivity_userName));
        assertEquals("[绑定手机号]", text(guest, R.id.text_userCenterActivity_more));
        guest.findViewById(R.id.text_userCenterActivity_more).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Each user state gets a newly built MainActivity through accountTab, so each header comes
        // from a new fragment.
        AppTestSupport.signInWorker();
        View worker = accountTab();
        assertEquals("李师傅", text(worker, R.id.text_userCenterActivity_userName));
        assertFalse(worker.findViewById(R.id.text_userCenterActivity_more).isShown());
        worker.findViewById(R.id.image_userCenterActivity_background).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("从相册中选择", ((TextView) popup.getContentView().findViewById(R.id.item_popupwindows_Photo)).getText().toString());
    }

    @Test
    public void headerRefreshesWhenTheTabIsShownAgainAfterASignIn() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.breakBackend();
        View tab = accountTab();
        assertEquals("点击登录", text(tab, R.id.text_userCenterActivity_userName));
        // The same tab view is kept across pause and resume, so the fragment must read the
        // signed-in user again on resume for the name to change.
        controller.pause();
        AppTestSupport.mendBackend();
        AppTestSupport.signInGuest();
        controller.resume();
        assertTrue(text(tab, R.id.text_userCenterActivity_userName).startsWith("游客"));
        assertTrue(tab.findViewById(R.id.text_userCenterActivity_more).isShown());
    }

    @Test
    public void myOrdersCacheAboutAndVersion() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        AppTestSupport.breakBackend();
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // A 2048-byte file makes the cache at least that large. The label must equal Formatter's
        // text for the size getFileSize reports; after cleaning, the file is gone and the label
        // shows zero.
        Files.write(new File(cacheDir, "cached").toPath(), new byte[2048]);
        View tab = accountTab();
        Activity activity = controller.get();
        long size = CloudWrenchFileUtils.getFileSize(cacheDir);
        assertTrue(size >= 2048);
        assertEquals(Formatter.formatFileSize(activity, size), text(tab, R.id.text_myFragment_cacheSize));
        tab.findViewById(R.id.layout_myFragment_cleanCache).performClick();
        assertFalse(new File(cacheDir, "cached").exists());
        assertEquals(Formatter.formatFileSize(activity, 0), text(tab, R.id.text_myFragment_cacheSize));
        assertEquals("1.0", text(tab, R.id.text_myFragment_versionName));

        tab.findViewById(R.id.text_myFragment_about).performClick();
        Intent about = nextStarted();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于", about.getStringExtra("PARAM_OPTIONAL_STRING_TITLE"));

        tab.findViewById(R.id.text_myFragment_order).performClick();
        // The orders entry switches the main pager to page 0 instead of starting a new activity.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager_mainActivity_content)).getCurrentItem());
    }

    @Test
    @Config(shadows = MainActivityTest.LegacyStorageRequest.class)
    public void checkUpdateShowsTheDialogOrSaysItIsTheLatest() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        View tab = accountTab();
        // A dialog appears by itself after the tab opens; dismissing it means the later checks
        // only read dialogs this test causes.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        View checkUpdate = tab.findViewById(R.id.layout_myFragment_update);
        checkUpdate.performClick();
        // The update button is disabled while the check runs and enabled again once the update
        // dialog shows.
        assertFalse(checkUpdate.isClickable());
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_title)).getText().toString());
        assertTrue(checkUpdate.isClickable());

        // "立即更新" twice: one receiver waits for the download, and it goes with the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        checkUpdate.performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        assertEquals(1, AppTestSupport.downloadReceivers());

        // With the installed versionCode raised to 2, the check reports the app is current: it
        // shows a toast, opens no dialog and enables the button again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        checkUpdate.performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checkUpdate.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the activity must unregister the download receiver, so the count drops back
        // to 0.
        controller.pause().stop().destroy();
        assertEquals(0, AppTestSupport.downloadReceivers());
    }

    /**
     * Picks an image from the gallery, checks the crop request and returns a cropped image.
     */
    private void cropFromGallery(Activity activity, View background) throws Exception {
        background.performClick();
        popupButton(R.id.item_popupwindows_Photo);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked file URI must reach the crop page unchanged, with a 256 by 256 output; the
        // cropped file is then returned with RESULT_OK.
        Uri picked = Uri.fromFile(AppTestSupport.photo("picked.png"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted();
        assertEquals(picked.toString(), crop.getStringExtra(ImageCropActivity.PARAM_REQUIRED_IMAGE_URI));
        assertEquals(256, crop.getIntExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_WIDTH, 0));
        assertEquals(256, crop.getIntExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_HEIGHT, 0));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTestSupport.photo("cropped.jpg"))));
    }

    @Test
    public void avatarIsCroppedUploadedAndShown() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        View tab = accountTab();
        Activity activity = controller.get();
        ImageView background = tab.findViewById(R.id.image_userCenterActivity_background);

        // Below target 30 the framework has MediaStore scan a file:// camera output, a call
        // Robolectric's content resolver cannot answer; the intent is the same either way.
        activity.getApplicationInfo().targetSdkVersion = 30;
        background.performClick();
        popupButton(R.id.item_popupwindows_camera);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropShot = nextStarted();
        assertEquals(ImageCropActivity.class.getName(), cropShot.getComponent().getClassName());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                cropShot.getStringExtra(ImageCropActivity.PARAM_REQUIRED_IMAGE_URI));

        // The gallery path runs twice. With the backend down, upload fails with a toast. With it
        // up, the stored profileImageUrl must fall under the backend's files path with the
        // avatar-u1- prefix, and the header image must fade in.
        AppTestSupport.breakBackend();
        cropFromGallery(activity, background);
        await(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.mendBackend();
        cropFromGallery(activity, background);
        await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = CloudWrenchUserManager.with(activity).getUser().profileImageUrl;
        assertTrue(avatar, avatar.startsWith(AppTestSupport.backend().baseUrl().replace("/f", "/files/avatar-u1-")));
        ImageView header = tab.findViewById(R.id.image_userCenterActivity_userProfile);
        await(() -> header.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
    }
}
