/*
 * Checks the loading, failed and empty states of HintView and how it hides, using a view attached
 * to a Robolectric activity. Each show() replaces the previous state, and the message and buttons
 * fall back to defaults when not set. hidden() waits out a minimum loading time unless told to
 * hide at once, and AppTestSupport.advance moves the main looper's clock to test that timing.
 */
package com.ixvivio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivio.AppTestSupport;
import com.ixvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintViewTest {

    private static HintView attachedHintView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintView hintView = new HintView(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(hintView);
        return hintView;
    }

    private static boolean shown(HintView hintView, int id) {
        View view = hintView.findViewById(id);
        // A state's views may not exist until that state is first shown, hence the null check.
        return view != null && view.isShown();
    }

    private static String text(HintView hintView, int id) {
        return ((TextView) hintView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachStateShowsAloneWithItsMessageAndButton() {
        HintView hintView = attachedHintView();
        // A new HintView starts hidden.
        assertEquals(View.GONE, hintView.getVisibility());
        hintView.loading().show();
        assertEquals("加载中…", text(hintView, R.id.text_loadingPrompt_message));

        hintView.failed().message("网络不可用").show();
        assertTrue(!shown(hintView, R.id.text_loadingPrompt_message) && shown(hintView, R.id.text_failedHintView_message));
        assertEquals("网络不可用", text(hintView, R.id.text_failedHintView_message));
        // Without a retry listener, the reload button stays hidden.
        assertEquals(View.GONE, hintView.findViewById(R.id.text_failedHintView_reload).getVisibility());

        int[] retries = {0};
        hintView.failed().retryButtonClick(v -> retries[0]++).show();
        // The earlier message does not carry over: failed() starts again from its default text.
        assertEquals("加载失败", text(hintView, R.id.text_failedHintView_message));
        assertEquals("重新加载", text(hintView, R.id.text_failedHintView_reload));
        hintView.findViewById(R.id.text_failedHintView_reload).performClick();
        assertEquals(1, retries[0]);

        hintView.empty("暂无数据").actionButton("去看看", v -> retries[0]++).show();
        assertTrue(!shown(hintView, R.id.text_failedHintView_message) && shown(hintView, R.id.text_emptyHintView_message));
        assertEquals("去看看", text(hintView, R.id.text_emptyHintView_actionButton));
        hintView.empty("暂无数据").show();
        // Leaving out the action hides its button again.
        assertEquals(View.GONE, hintView.findViewById(R.id.text_emptyHintView_actionButton).getVisibility());
    }

    @Test
    public void hiddenFadesAfterTheLoadingMinimumAndHiddenTrueHidesAtOnce() {
        HintView hintView = attachedHintView();
        hintView.loading().show();
        hintView.hidden();
        // hidden() right after loading keeps the view up until its minimum display time, which has
        // passed by 1500 ms.
        assertEquals(View.VISIBLE, hintView.getVisibility());
        AppTestSupport.advance(1500);
        assertEquals(View.GONE, hintView.getVisibility());

        hintView.failed().show();
        hintView.hidden(true);
        // hidden(true) skips that wait.
        assertEquals(View.GONE, hintView.getVisibility());

        // A page shown while the fade runs stays.
        hintView.loading().show();
        hintView.hidden();
        // The failed page is shown at 1100 ms, while the hide started from the loading page is
        // still pending, and it is still visible at 2000 ms.
        hintView.postDelayed(() -> hintView.failed().show(), 1100);
        AppTestSupport.advance(2000);
        assertTrue(shown(hintView, R.id.text_failedHintView_message));
    }
}
