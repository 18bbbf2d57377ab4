/*
 * Tests WebViewActivity with Robolectric's shadow WebView, which records loads, history and goBack
 * calls. Without a URL extra the activity finishes during setup. With one, it loads that URL,
 * shows its default title, and turns one back-key press into a single goBack. After a load error
 * it shows a failure hint whose retry loads the same URL again and hides the hint.
 */
package com.ixvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void needsAUrlAndTitlesItselfWebPageByDefault() throws Exception {
        AppTestSupport.freshApp();
        // With no PARAM_REQUIRED_STRING_URL extra, the activity is already finishing once setup
        // returns.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
        String url = AppTestSupport.backend().baseUrl() + "/about.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("PARAM_REQUIRED_STRING_URL", url)).setup().get();
        assertEquals("网页", ((TextView) activity.findViewById(R.id.text_toolbar_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_webPageActivity_content);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // One press of back, down and up, goes back one page. The web engine, absent here, hands
        // the view's key listener both events.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "?page=2");
        shadowOf(webView).pushEntryToHistory(url + "?page=3");
        // View has no getter for its key listener, so the listener is read by reflection from
        // View's private mListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up are one press, so the listener must go back on only one of the two events;
        // the three history entries give it pages to go back to.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aLoadErrorShowsTheFailedHintWhoseRetryLoadsAgain() throws Exception {
        AppTestSupport.freshApp();
        String url = AppTestSupport.backend().baseUrl() + "/about.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("PARAM_REQUIRED_STRING_URL", url)).setup().get();
        WebView webView = activity.findViewById(R.id.web_webPageActivity_content);
        // Calls the client's error callback directly, in the way the engine would report a failed
        // load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "failed", url);
        View retry = activity.findViewById(R.id.text_failedHintView_reload);
        assertTrue(retry.isShown());

        // Loading about:blank changes the last loaded URL, so the equality check after the retry
        // shows the original URL was loaded again.
        webView.loadUrl("about:blank");
        retry.performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.hint_webPageActivity_hint).isShown());
    }
}
