/*
 * Screen that loads one URL in a WebView through WebViewController and shows load failures on a
 * HintView. launch passes the URL and an optional title as extras; parseParams falls back to a
 * default title and accepts the launch only when a URL is present. loadData asks the controller to
 * load the URL, a page start hides the hint, and a load error shows a failed state whose retry
 * calls loadData again.
 */
package com.ixvivio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.R;
import com.ixvivio.controller.PageName;
import com.ixvivio.controller.WebViewController;
import com.ixvivio.view.HintView;

@PageName("WebViewActivity")
public class WebViewActivity extends CloudWrenchActivity {
    /**
     * Extra keys shared by launch and parseParams; the URL is needed and the title is optional.
     */
    private static final String PARAM_REQUIRED_STRING_URL = "PARAM_REQUIRED_STRING_URL";
    private static final String PARAM_OPTIONAL_STRING_TITLE = "PARAM_OPTIONAL_STRING_TITLE";

    private WebViewController webViewController;
    private String url;
    private String title;
    private HintView hintView;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.url = intent.getStringExtra(PARAM_REQUIRED_STRING_URL);
        this.title = intent.getStringExtra(PARAM_OPTIONAL_STRING_TITLE);
        // A missing or empty title is replaced with the default label, so findViews always has a
        // title to set.
        if (TextUtils.isEmpty(title)) {
            this.title = "网页";
        }
        // The result depends only on the URL; a missing title never rejects the launch.
        return !TextUtils.isEmpty(this.url);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void findViews() {
        setTitle(title);
        this.hintView = (HintView) findViewById(R.id.hint_webPageActivity_hint);
        // All loading and page events go through the controller wrapping this WebView.
        webViewController = new WebViewController((WebView) findViewById(R.id.web_webPageActivity_content));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webViewController.setOnPageLoadListener(new WebViewController.OnPageLoadListener() {
            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public void onPageStarted() {
                // Hides the hint as soon as a page starts, including the failed state left by an
                // earlier error.
                hintView.hidden(true);
            }

            @Override
            public void onReceivedError() {
                // The retry button reloads the same URL through loadData.
                hintView.failed().retryButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }).show();
            }

            @Override
            public void onPageFinished() {

            }
        });
    }

    @Override
    public void loadData() {
        // The URL is fixed in parseParams, so every retry loads the same address.
        webViewController.loadUrlAndCallPageStarted(url);
    }

    /**
     * 打开WebView页
     *
     * @param context 上下文
     * @param url     要打开的URL
     * @param title   网页标题，如果为null或空，则以"网页"为标题
     */
    public static void launch(Activity context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(PARAM_REQUIRED_STRING_URL, url);
        intent.putExtra(PARAM_OPTIONAL_STRING_TITLE, title);
        context.startActivity(intent);
    }
}
