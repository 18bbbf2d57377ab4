/*
 * Checks CloudWrenchRequestGroup against the stub backend. Requests added to a group run together,
 * and the group's single listener gets one callback: either every result as an Object[] in the
 * order the requests were added, or the first error. Invalid groups are rejected before anything
 * is sent.
 */
package com.ixvivio.net;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvivio.AppTestSupport;
import com.ixvivio.bean.Update;
import com.ixvivio.bean.User;
import com.ixvivio.net.request.AccountCheckByPhoneRequest;
import com.ixvivio.net.request.LoginRequest;
import com.ixvivio.net.request.UpdateRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudWrenchRequestGroupTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void resultsComeBackTogetherInTheOrderAdded() throws Exception {
        AppTestSupport.freshApp();
        CloudWrenchRequestTest.Outcome<Object[]> outcome = new CloudWrenchRequestTest.Outcome<>();
        // The member requests take null listeners, so their results reach only the group's
        // listener.
        new CloudWrenchRequestGroup(context(), outcome)
                .addRequest(new AccountCheckByPhoneRequest(context(), "13900000001", "worker123", null))
                .addRequest(new UpdateRequest(context(), 1, null))
                .commitWith();
        await(() -> outcome.calls > 0);
        // There is one combined callback, not one per request.
        assertEquals(1, outcome.calls);
        assertEquals("李师傅", ((User) outcome.result[0]).getNickName());
        // Result indexes follow the addRequest order.
        assertEquals("1.1", ((Update) outcome.result[1]).getVersionName());
    }

    @Test
    public void theFirstErrorArrivesOnceAndCancelsTheRest() throws Exception {
        AppTestSupport.freshApp();
        CloudWrenchRequestTest.Outcome<Object[]> outcome = new CloudWrenchRequestTest.Outcome<>();
        UpdateRequest update = new UpdateRequest(context(), 1, null);
        new CloudWrenchRequestGroup(context(), outcome)
                .addRequest(new LoginRequest(context(), "13900000001", "wrong", null))
                .addRequest(new LoginRequest(context(), "13900000001", "wrong too", null))
                .addRequest(update)
                .commitWith();
        await(() -> outcome.calls > 0);
        // Waiting another half second of real time gives the second failed login time to arrive,
        // so the call count shows that it was not delivered as well.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, outcome.calls);
        assertEquals("手机号或密码错误", outcome.errorMessage());
        // The first error cancels the members that are still outstanding.
        assertTrue(update.isCanceled());
    }

    @Test
    public void aGroupTakesNeitherItselfNorNothing() {
        CloudWrenchRequestGroup group = new CloudWrenchRequestGroup(context(), null);
        // A group cannot contain itself, and committing one with no requests throws. Neither check
        // reaches the backend, so no fresh app is set up.
        assertThrows(IllegalArgumentException.class, () -> group.addRequest(group));
        assertThrows(IllegalArgumentException.class, group::commitWith);
    }
}
