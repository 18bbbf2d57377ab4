/*
 * Base activity that wires in page analytics, a toolbar helper, request cancellation and a login
 * gate that can replay a click. onCreate runs the onCreateBefore hook, then the framework's
 * onCreate, then builds the analytics controller and toolbar helper, and finally passes this
 * activity as the callback to ActivityLifecycleController.create, finishing if that returns false.
 * onResume and onPause report visibility to the analytics controller, and onDestroy cancels
 * requests tagged with getRequestTag before marking the activity destroyed. isLoginWithLogin
 * stores a view and opens the login screen; a RESULT_OK result for that request code calls
 * onLoginCallback, which clicks the stored view again.
 */
package com.ixvivio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.ixvivio.activity.LoginActivity;
import com.ixvivio.bean.User;
import com.ixvivio.controller.ActivityLifecycleController;
import com.ixvivio.controller.PageAnalyticsController;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchRequestBridge;
import com.ixvivio.widget.CloudWrenchActivityToolbarHelper;

/**
 * Activity基类
 */
public abstract class CloudWrenchActivity extends AppCompatActivity
        implements CloudWrenchRequestBridge, ActivityLifecycleController.LifecycleCallback {

    /**
     * Request code for the login screen; onActivityResult here only reacts to this code with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN_BASE = 1112;

    private CloudWrenchActivityToolbarHelper toolbarHelper;
    private PageAnalyticsController pageAnalyticsController;

    private View loginActionView;

    /**
     * Set in onDestroy and returned by isDestroyed, so that method reflects this flag rather than
     * the framework's own state.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before the framework's onCreate, so a subclass can act before any saved state is
        // restored.
        onCreateBefore(savedInstanceState);

        super.onCreate(savedInstanceState);

        pageAnalyticsController = new PageAnalyticsController(this);

        // The helper must exist before anything calls setContentView, because onContentChanged and
        // setTitle(CharSequence) use it without a null check.
        toolbarHelper = new CloudWrenchActivityToolbarHelper(this);

        ActivityLifecycleController lifecycleController = new ActivityLifecycleController(this, this);
        // A false result ends the activity at once; the controllers above are already created, so
        // later lifecycle calls do not meet null fields.
        if (!lifecycleController.create(savedInstanceState)) {
            Log.e("CloudWrenchActivity", "parse params failed");
            finish();
            return;
        }

    }

    /**
     * No-op hooks that subclasses may override; the lifecycle controller receives this activity as
     * its callback.
     */
    @Override
    public void onCreateBefore(Bundle savedInstanceState) {
        // do nothing here.
    }

    @Override
    public void setContentViewBefore(Bundle savedInstanceState) {
        // do nothing here.
    }

    @Override
    public void setContentViewAfter(Bundle savedInstanceState) {
        // do nothing here.
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageAnalyticsController.visibleToUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageAnalyticsController.hideToUser();
    }

    /**
     * A String argument binds to this overload rather than setTitle(CharSequence), so the title
     * goes only to the toolbar helper, not to the framework title; the null check lets a call made
     * before onCreate do nothing.
     */
    public void setTitle(String newTitle) {
        if (toolbarHelper != null) {
            toolbarHelper.setTitle(newTitle);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests issued under this instance's tag, i.e. whose tag equals getRequestTag().
        CloudWrenchRequest.cancelAllWithTag(getBaseContext(), getRequestTag());
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public String getRequestTag() {
        // Class name plus hashCode gives two live instances of the same activity different tags,
        // so onDestroy cancels only this instance's requests.
        return this.getClass().getName() + "_" + hashCode();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
    }

    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    public boolean isLogin() {
        // Login state comes from the process-wide user manager, so every activity sees the same
        // user.
        CloudWrenchUserManager userManager = CloudWrenchUserManager.with(getBaseContext());
        return userManager.isLogin();
    }

    public User getUserInfo() {
        CloudWrenchUserManager userManager = CloudWrenchUserManager.with(getBaseContext());
        return userManager.getUser();
    }

    /**
     * When logged out it remembers v and starts the login, so onLoginCallback can replay its click
     * after a successful login.
     */
    public boolean isLoginWithLogin(View v) {
        boolean ret = true;
        if (!isLogin()) {
            loginActionView = v;
            LoginActivity.launchForResult(this, REQUEST_CODE_LOGIN_BASE);
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves loginActionView set; the next isLoginWithLogin call overwrites
        // it, and a later successful login would replay it.
        if (requestCode == REQUEST_CODE_LOGIN_BASE && resultCode == RESULT_OK) {
            onLoginCallback();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called by the framework after each setContentView, which is why the toolbar helper must
        // already exist.
        toolbarHelper.contentChanged();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbarHelper.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbarHelper != null) {
            toolbarHelper.setTitle(getString(titleId));
        }
    }

    /**
     * Replays the click on the saved view once; the view is cleared first.
     */
    protected void onLoginCallback() {
        View view = loginActionView;
        loginActionView = null;
        if (view != null) {
            view.performClick();
        }
    }

    public PageAnalyticsController getPageAnalyticsController() {
        return pageAnalyticsController;
    }

}
