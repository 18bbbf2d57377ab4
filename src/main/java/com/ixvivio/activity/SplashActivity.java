/*
 * Splash screen that waits a fixed delay and then opens MainActivity, pausing the countdown while
 * the screen is in the background. loadData schedules a JumpToHomeTask on a main-looper Handler;
 * onPause removes it and sets needResume, and onResume posts it again. The resumed wait is the
 * full duration last passed to delayJumpToHome, not the time that was left. JPush is told about
 * each resume and pause.
 */
package com.ixvivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;

import java.lang.ref.WeakReference;

@PageName("Splash")
public class SplashActivity extends CloudWrenchActivity {

    /**
     * Delay in milliseconds before the home screen opens.
     */
    private static final int WAIT_DURATION = 2000;

    private JumpToHomeTask jumpToHomeTask;
    private Handler handler;

    /**
     * The last scheduled delay; onResume reuses it, so a pause after 1500 of 2000 ms still waits a
     * further 2000 ms.
     */
    private int duration;
    private boolean needResume;

    @Override
    public void setContentViewBefore(Bundle savedInstanceState) {
        super.setContentViewBefore(savedInstanceState);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void loadData() {
        delayJumpToHome(WAIT_DURATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Reposts only when a pause removed a pending task; after realJumpToHome clears the
        // handler and the task, resuming does nothing.
        if (needResume && handler != null && jumpToHomeTask != null) {
            needResume = false;
            delayJumpToHome(duration);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (handler != null && jumpToHomeTask != null) {
            handler.removeCallbacks(jumpToHomeTask);
            needResume = true;
        }
    }

    /**
     * 延迟跳转到App首页
     */
    public void delayJumpToHome(int duration) {
        // Handler and task are created on first use and kept, so later posts reuse the same task
        // object that onPause can remove.
        if (handler == null || jumpToHomeTask == null) {
            jumpToHomeTask = new JumpToHomeTask(this);
            handler = new Handler(Looper.getMainLooper());
        }

        // A negative delay is clamped to 0, which runs the task on the next pass of the main
        // looper.
        if (duration < 0) {
            duration = 0;
        }
        this.duration = duration;
        handler.postDelayed(jumpToHomeTask, duration);
    }

    public void realJumpToHome() {
        // 这里需要清空几个变量
        jumpToHomeTask = null;
        handler = null;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 跳转到首页任务
     */
    private static class JumpToHomeTask implements Runnable {
        private WeakReference<SplashActivity> splashActivityWeakReference;

        public JumpToHomeTask(SplashActivity splashActivity) {
            this.splashActivityWeakReference = new WeakReference<SplashActivity>(splashActivity);
        }

        @Override
        public void run() {
            SplashActivity splashActivity = splashActivityWeakReference.get();
            if (splashActivity != null) {
                splashActivity.realJumpToHome();
            }
        }
    }
}
