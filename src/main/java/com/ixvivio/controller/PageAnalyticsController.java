/*
 * Resolves a page's analytics name from its class annotations when an activity or fragment is
 * built, then reports page start and end events to the Umeng analytics agent under that name. A
 * PageName annotation takes precedence. Without it, the class must carry DisabledAnalyticsPage,
 * which leaves the name null and turns both reporting calls into no-ops. If neither annotation is
 * present, or the name is blank, construction fails with IllegalStateException.
 */
package com.ixvivio.controller;

import android.util.Log;

import com.ixvivio.CloudWrench;
import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.CloudWrenchFragment;
import com.umeng.analytics.MobclickAgent;

public class PageAnalyticsController {
    private static final String TAG = "PageAnalyticsController";
    /**
     * Null only for pages marked DisabledAnalyticsPage; otherwise it is non-blank.
     */
    private String pageName;

    public PageAnalyticsController(CloudWrenchActivity activity) {
        Class<?> pageClass = activity.getClass();
        PageName pageNameAnnotation = pageClass.getAnnotation(PageName.class);
        if (pageNameAnnotation != null) {
            pageName = pageNameAnnotation.value();
            // A name made only of whitespace, such as "  ", is rejected just like an empty one.
            if (pageName == null || "".equals(pageName.trim())) {
                throw new IllegalStateException("pageName is empty");
            }
        } else {
            if (pageClass.isAnnotationPresent(DisabledAnalyticsPage.class)) {
                if (CloudWrench.OUT_LOG) {
                    Log.d(TAG, pageClass.getSimpleName() + " set the DisabledAnalyticsPageStart annotations, this page is no longer statistics");
                }
            } else {
                throw new IllegalStateException("You don't configure PageName annotations, is there any configuration DisabledAnalyticsPageStart annotation");
            }

        }
    }

    /**
     * Applies the same resolution as the activity constructor to the fragment's runtime class.
     */
    public PageAnalyticsController(CloudWrenchFragment fragment) {
        Class<?> pageClass = fragment.getClass();
        PageName pageNameAnnotation = pageClass.getAnnotation(PageName.class);
        if (pageNameAnnotation != null) {
            pageName = pageNameAnnotation.value();
            if (pageName == null || "".equals(pageName.trim())) {
                throw new IllegalStateException("pageName is empty");
            }
        } else {
            if (pageClass.isAnnotationPresent(DisabledAnalyticsPage.class)) {
                if (CloudWrench.OUT_LOG) {
                    Log.d(TAG, pageClass.getSimpleName() + " set the DisabledAnalyticsPageStart annotations, this page is no longer statistics");
                }
            } else {
                throw new IllegalStateException("You don't configure PageName annotations, is there any configuration DisabledAnalyticsPageStart annotation");
            }

        }

    }

    /**
     * Pairs with hideToUser: the agent measures the page between a start and the matching end for
     * the same name.
     */
    public void visibleToUser() {
        if (pageName != null) {
            if (CloudWrench.OUT_LOG) {
                Log.d(TAG, "pageStart: " + pageName);
            }
            MobclickAgent.onPageStart(pageName);
        }
    }

    public void hideToUser() {
        if (pageName != null) {
            if (CloudWrench.OUT_LOG) {
                Log.d(TAG, "pageEnd: " + pageName);
            }
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public String getPageName() {
        return pageName;
    }
}
