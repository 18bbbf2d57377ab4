/*
 * Checks how WebViewActivity's isLoginWithLogin gates an action behind sign-in. With no user, it
 * returns false, starts LoginActivity for a result, and clicks the held view only when that result
 * is RESULT_OK. With a signed-in worker, it returns true and starts nothing.
 */
package com.ixvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ixvivio.activity.LoginActivity;
import com.ixvivio.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CloudWrenchActivityTest {

    /**
     * Builds and fully sets up WebViewActivity with about:blank as its required URL, so each test
     * gets a resumed page whose launches Robolectric records.
     */
    private static WebViewActivity page() {
        return Robolectric.buildActivity(WebViewActivity.class,
                new android.content.Intent().putExtra("PARAM_REQUIRED_STRING_URL", "about:blank")).setup().get();
    }

    @Test
    public void loggedOutActionLeadsToLoginAndIsReplayedAfterIt() throws Exception {
        AppTestSupport.freshApp();
        WebViewActivity activity = page();
        AtomicInteger clicks = new AtomicInteger();
        View action = new View(activity);
        action.setOnClickListener(v -> clicks.incrementAndGet());

        assertFalse(activity.isLoginWithLogin(action));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled login must not replay the action: the click counter stays at 0 until the
        // same request comes back with RESULT_OK.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, clicks.get());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(1, clicks.get());
    }

    @Test
    public void loggedInActionGoesAhead() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        WebViewActivity activity = page();
        assertTrue(activity.isLoginWithLogin(new View(activity)));
        // A null next started activity shows that no login screen was launched for a user who is
        // already signed in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
