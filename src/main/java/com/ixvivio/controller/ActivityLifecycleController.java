/*
 * Drives an activity's creation through a fixed order of callback steps. create first asks the
 * callback to parse parameters and returns false if that fails. It then runs the before-content
 * hook, sets the layout, runs the after-content hook, then findViews, initViews and loadData, and
 * returns true.
 */
package com.ixvivio.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityLifecycleController {
    private AppCompatActivity activity;
    private LifecycleCallback lifecycleCallback;

    public ActivityLifecycleController(AppCompatActivity activity, LifecycleCallback lifecycleCallback) {
        this.activity = activity;
        this.lifecycleCallback = lifecycleCallback;
    }

    public boolean create( Bundle savedInstanceState) {
        if (!lifecycleCallback.parseParams(savedInstanceState)) {
            //参数异常
            return false;
        }
        lifecycleCallback.setContentViewBefore(savedInstanceState);
        // A layout id of 0 skips setContentView, so the callback can supply its content itself in
        // the surrounding hooks.
        if (lifecycleCallback.getContentViewLayoutId() != 0) {
            activity.setContentView(lifecycleCallback.getContentViewLayoutId());
        }
        lifecycleCallback.setContentViewAfter(savedInstanceState);
        // Views are looked up only after the layout is set, and are initialised before data
        // loading starts.
        lifecycleCallback.findViews();
        lifecycleCallback.initViews(savedInstanceState);
        lifecycleCallback.loadData();
        return true;
    }

    public interface LifecycleCallback {

        /**
         *  页面启动时调用
         */
        void onCreateBefore(Bundle savedInstanceState);
        /**
         * 解析页面参数，返回false时不再继续创建页面
         */
        boolean parseParams(Bundle savedInstanceState);

        void setContentViewBefore(Bundle savedInstanceState);

        /**
         * 获取layout资源id，为0时不设置内容视图
         */
        int getContentViewLayoutId();

        /**
         * 设置内容视图之后
         */
        void setContentViewAfter(Bundle savedInstanceState);

        void findViews();

        void initViews(Bundle savedInstanceState);

        void loadData();

    }

}
