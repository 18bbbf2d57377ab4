/*
 * Base fragment that turns the support-library lifecycle into fixed steps for subclasses. Once the
 * view exists it finds views, notifies the toolbar helper, initialises views, then shows ready
 * data or starts a load. Visibility comes from both the pager hint and resume/pause, and each
 * change is reported to the analytics controller. A page that becomes visible with a live view but
 * no ready data loads again. Destroying the view cancels this instance's requests and clears the
 * stored view, which isDestroyed and findViewById both read.
 */
package com.ixvivio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivio.bean.User;
import com.ixvivio.controller.PageAnalyticsController;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchRequestBridge;

/**
 * Fragment基类。视图创建后数据已就绪则显示，否则加载；页面重新可见且数据未就绪时再次加载。
 */
public abstract class CloudWrenchFragment extends Fragment implements CloudWrenchRequestBridge {

    private PageAnalyticsController pageAnalyticsController;
    private CloudWrenchFragmentToolbarHelper toolbarHelper;
    private View contentView;
    /**
     * Only setLoading changes this, so the guard in loadData works only if subclasses set it true
     * when a load starts and false when it ends.
     */
    private boolean loading;

    public abstract int getContentViewLayoutId();

    public abstract void findViews();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract boolean isReadyData();

    public abstract void onShowData();

    public abstract void onLoadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageAnalyticsController = new PageAnalyticsController(this);
        toolbarHelper = new CloudWrenchFragmentToolbarHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before findViews runs, because subclasses look views up through findViewById
        // below, which returns null while this is null.
        contentView = view;
        findViews();
        toolbarHelper.viewCreated();
        initViews(savedInstanceState);
        if (isReadyData()) {
            onShowData();
        } else {
            loadData();
        }
    }

    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    /**
     * 加载数据，正在加载时忽略
     */
    public void loadData() {
        if (!loading) {
            onLoadData();
        }
    }

    public void showData() {
        if (isReadyData()) {
            onShowData();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public User getUserInfo() {
        return CloudWrenchUserManager.with(getContext()).getUser();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume the hint is only recorded and onResume reports it later, so one change is
        // not reported twice.
        if (isResumed()) {
            onVisibleToUserChanged(isVisibleToUser, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(false, true);
        }
    }

    /**
     * @param invokeInResumeOrPause true时由onResume/onPause触发，false时由切换页面触发
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        if (isVisibleToUser) {
            pageAnalyticsController.visibleToUser();
            // contentView is null before the view exists and after it is destroyed, so a hint
            // change arriving then does not load into views that are gone.
            if (contentView != null && !isReadyData()) {
                loadData();
            }
        } else {
            pageAnalyticsController.hideToUser();
        }
    }

    @Override
    public void onDestroyView() {
        // Uses the same per-instance tag the requests carry, so their callbacks stop once the
        // views are released.
        CloudWrenchRequest.cancelAllWithTag(getContext(), getRequestTag());
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public String getRequestTag() {
        // Joins the class name and this object's hashCode, e.g.
        // "com.ixvivio.fragment.OrderFragment_12345", so instances of one class tag their requests
        // apart.
        return this.getClass().getName() + "_" + hashCode();
    }

    @Override
    public boolean isDestroyed() {
        return contentView == null;
    }
}
