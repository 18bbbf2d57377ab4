/*
 * Hosts the two main tabs, order and account. On data load it signs in a guest when no user is
 * stored and checks for an app update. initViews wires a TabController to the ViewPager and tab
 * buttons, and the controller's state is saved through onSaveInstanceState. Choosing to update
 * enqueues the APK with DownloadManager and registers a receiver for completed downloads. When the
 * matching download finishes and its signature equals the installed app's, the package installer
 * is opened; apkDownloadId links the two steps, and the receiver is unregistered in onDestroy.
 */
package com.ixvivio.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixvivio.CloudWrench;
import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.CloudWrenchDialog;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.adapter.MyFragmentPagerAdapter;
import com.ixvivio.bean.Update;
import com.ixvivio.bean.User;
import com.ixvivio.controller.DisabledAnalyticsPage;
import com.ixvivio.controller.DoubleClickExitController;
import com.ixvivio.controller.TabController;
import com.ixvivio.fragment.AccountFragment;
import com.ixvivio.fragment.OrderFragment;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.AccountCheckByDeviceIdRequest;
import com.ixvivio.net.request.UpdateRequest;
import com.ixvivio.util.DeviceUtils;

import java.util.Arrays;

/*
 * 主页
 */
@DisabledAnalyticsPage
public class MainActivity extends CloudWrenchActivity {
    private View tab2Button;   // 第2个按钮
    private View tab3Button;   // 第3个按钮
    private DoubleClickExitController doubleClickExitController;  // 双击退出控制器
    private ViewPager contentViewPager;
    private TabController tabController;
    /**
     * -1 means nothing has been enqueued yet; each downloadApk call replaces it, so only the
     * latest download is acted on.
     */
    private long apkDownloadId = -1;
    /**
     * Registered on the first "立即更新" and unregistered when the page is destroyed.
     */
    private CompleteNewApkDownloadReceiver completeNewApkDownloadReceiver;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean parseParams(Bundle extras) {
        return true;
    }

    @Override
    public void findViews() {
        this.contentViewPager = (ViewPager) findViewById(R.id.pager_mainActivity_content);
        this.tab2Button = findViewById(R.id.button_mainActivity_tab2);
        this.tab3Button = findViewById(R.id.button_mainActivity_tab3);
    }

    public void clickOrder() {
        // Simulates a tap on the second tab button, so that button's click handling runs just as
        // it would for a user tap.
        this.tab2Button.performClick();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabController is created in initViews, so this relies on initViews having already run.
        tabController.activitySaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (completeNewApkDownloadReceiver != null) {
            // Unregistered before super.onDestroy so the receiver does not stay registered after
            // the activity is gone.
            unregisterReceiver(completeNewApkDownloadReceiver);
            completeNewApkDownloadReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The page closes only when the controller reports that this back press counts as an exit;
        // otherwise the exit prompt is shown.
        if (doubleClickExitController.backPressed()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.exit_prompt, getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initViews(Bundle extras) {
        // 创建TabController
        this.tabController = new TabController(this.contentViewPager, this.tab2Button, this.tab3Button);
        // The bundle given to initViews is passed to the controller before the adapter is set and
        // the tabs are initialised.
        this.tabController.activityCreate(extras);

        // 创建Fragments
        Fragment[] fragments = new Fragment[]{
                new OrderFragment(),
                new AccountFragment()};

        this.contentViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The offscreen limit equals the page count (2 here), so both fragments stay alive while
        // switching tabs.
        this.contentViewPager.setOffscreenPageLimit(this.contentViewPager.getAdapter().getCount());

        this.tabController.initTabs();
        doubleClickExitController = new DoubleClickExitController();
    }

    private void openFile(Intent intent, Context context) {
        long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Broadcasts without an id, or for other downloads, are ignored; only the id from the last
        // downloadApk call passes.
        if (myDownLoadId == -1 || myDownLoadId != apkDownloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file is opened only after isSignedAsThisApp confirms the package name and
        // signatures.
        if (!isSignedAsThisApp(context, manager, myDownLoadId)) {
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = manager.getUriForDownloadedFile(myDownLoadId);

        installIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");

        // NEW_TASK lets the start work from the receiver's context even when that context is not
        // an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    /**
     * Reads the download's local file path from DownloadManager, then requires the archive to
     * declare this app's package name and to carry signatures equal to the installed package's. A
     * missing cursor, row, path, archive info or installed package info gives false.
     */
    private boolean isSignedAsThisApp(Context context, DownloadManager manager, long downloadId) {
        String localUri = null;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the column throws.
            cursor.close();
        }
        String path = localUri != null ? Uri.parse(localUri).getPath() : null;
        if (path == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so the signature count and order must
            // both match.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void loadData() {
        checkAccount();  // 检查是否登录，如未登录则以游客身份登录
        checkUpdate();  // 检查是否有app更新
    }

    private void checkUpdate() {
        // The installed version code is sent so the response can report whether a newer version
        // exists.
        int currentVersionCode = DeviceUtils.getVersion(MainActivity.this);
        new UpdateRequest(getBaseContext(), currentVersionCode, new CloudWrenchResponseListener<Update>() {
            @Override
            public void onCompleted(Update result) {
                // Any non-zero hasNew is treated as an available update; zero shows nothing.
                if (result.getHasNew() != 0) {
                    CloudWrenchDialog.Builder builder = new CloudWrenchDialog.Builder(MainActivity.this);
                    builder.setTitle("版本更新");
                    builder.setMessage("版本号：" + result.getVersionName() + "\n更新说明：\n" + result.getVersionContent());
                    // Not cancelable, so the dialog stays until one of its two buttons handles it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("立即更新", new CloudWrenchDialog.OnClickListener() {
                        @Override
                        public boolean onClick(CloudWrenchDialog dialog, View v) {
                            //注冊廣播
                            if (completeNewApkDownloadReceiver == null) {
                                // The null check means only one receiver is registered, however
                                // many times the button is tapped.
                                completeNewApkDownloadReceiver = new CompleteNewApkDownloadReceiver();
                                MainActivity.this.registerReceiver(completeNewApkDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                            // Each tap enqueues a new download and replaces apkDownloadId.
                            downloadApk(result.getVersionUrl());
                            return false;
                        }
                    });
                    builder.setNegativeButton("稍后更新", new CloudWrenchDialog.OnClickListener() {
                        @Override
                        public boolean onClick(CloudWrenchDialog dialog, View v) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                    builder.create().show();
                }
            }

            // A failed update check is ignored without any message.
            @Override
            public void onError(CloudWrenchResponseError error) {
            }
        }).commit(this);
    }

    /**
     * Forwards every ACTION_DOWNLOAD_COMPLETE broadcast to openFile, which filters by download id.
     */
    class CompleteNewApkDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 打开文件
            openFile(intent, context);
        }
    }

    private void downloadApk(String newApkURL) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newApkURL));

        // 指定下载路径和下载文件名
        request.setDestinationInExternalPublicDir("CloudWrench", "CloudWrench.apk");

        request.setTitle("云扳手版本更新");//设置下载中通知栏提示的标题
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//设置下载中通知栏可见

        // Wi-Fi only: on mobile data the download stays queued until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        request.setMimeType("application/cn.trinea.download.file");

        // The returned id is what openFile later matches against the completion broadcast.
        apkDownloadId = manager.enqueue(request);
    }

    private void checkAccount() {
        User userInfo = getUserInfo();
        // A guest sign-in by device id is attempted only when no user is stored; a stored user
        // skips the request.
        if (userInfo == null) {
            new AccountCheckByDeviceIdRequest(getBaseContext(), new CloudWrenchResponseListener<User>() {
                @Override
                public void onCompleted(User result) {
                    if (result != null) {
                        CloudWrenchUserManager.with(getBaseContext()).login(result);
                        // Logging on both the success and failure paths is gated by
                        // CloudWrench.OUT_LOG.
                        if (CloudWrench.OUT_LOG) Log.d(CloudWrench.TAG, "tourists login success. nickName=" + result.nickName);
                    } else {
                        if (CloudWrench.OUT_LOG) Log.w(CloudWrench.TAG, "tourists login failed. result is null");
                    }
                }

                @Override
                public void onError(CloudWrenchResponseError error) {
                    if (CloudWrench.OUT_LOG)
                        Log.w(CloudWrench.TAG, "tourists login failed. message=" + error.getCaseMessage(getBaseContext()));
                }
            }).commit(this);
        }
    }
}
