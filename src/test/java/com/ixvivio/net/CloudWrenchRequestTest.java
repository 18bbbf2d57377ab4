/*
 * Checks CloudWrenchRequest end to end against the stub backend: how annotated fields become form
 * parameters, how responses are parsed and delivered, how envelope and transport failures become
 * user messages, and how requests are dropped or cancelled along with their page. Outcome records
 * each callback, so tests can poll for delivery with await and check that exactly one arrived.
 * ProbeRequest and UnannotatedRequest are small subclasses whose fields cover the serialization
 * rules.
 */
package com.ixvivio.net;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.android.volley.TimeoutError;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchConfiguration;
import com.ixvivio.bean.Update;
import com.ixvivio.bean.User;
import com.ixvivio.net.request.AccountCheckByPhoneRequest;
import com.ixvivio.net.request.ConfireOrderRequest;
import com.ixvivio.net.request.LoginRequest;
import com.ixvivio.net.request.OrderListRequest;
import com.ixvivio.net.request.UpdateRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudWrenchRequestTest {

    /**
     * Keeps what a request hands its listener, and on which thread it came.
     */
    static class Outcome<T> implements CloudWrenchResponseListener<T> {
        T result;
        CloudWrenchResponseError error;
        /**
         * Counts both kinds of callback, so await can wait for either one and tests can check that
         * none came twice, or none came at all.
         */
        int calls;
        boolean onMainThread;

        @Override
        public void onCompleted(T object) {
            result = object;
            calls++;
            // Only a success records the thread; onError leaves onMainThread unchanged.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(CloudWrenchResponseError error) {
            this.error = error;
            calls++;
        }

        String errorMessage() {
            // Call this only after onError, because error is null otherwise.
            return error.getCaseMessage(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Gson type that parses the data into a generic map. It is passed to requests that take an
     * explicit Type.
     */
    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();

    static class ProbeRequest extends CloudWrenchRequest<Object> {
        /**
         * Neither the static nor the transient field may appear in the parameters, and the size
         * check of five relies on this.
         */
        static String shared = "static fields are not sent";
        transient String scratch = "transient fields are not sent";
        @SerializedName("name")
        String name = "张师傅";
        @MD5Encryption
        @SerializedName("secret")
        String secret = "abc";
        /**
         * Left null so that it is left out of the parameters.
         */
        @SerializedName("missing")
        String missing;
        @SerializedName("versionCode")
        int versionCode = 1;

        /**
         * Without a Type the response data is not parsed, so a success delivers a null result.
         */
        ProbeRequest(String apiName, CloudWrenchResponseListener<Object> listener) {
            super(RuntimeEnvironment.getApplication(), apiName, listener);
        }

        ProbeRequest(String apiName, Type type, CloudWrenchResponseListener<Object> listener) {
            super(RuntimeEnvironment.getApplication(), apiName, type, listener);
        }
    }

    static class UnannotatedRequest extends CloudWrenchRequest<Object> {
        String plain = "no name";

        UnannotatedRequest() {
            // The cast selects the constructor overload that takes a listener.
            super(RuntimeEnvironment.getApplication(), "version/check", (CloudWrenchResponseListener<Object>) null);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void awaitOutcome(Outcome<?> outcome) throws InterruptedException {
        await(() -> outcome.calls > 0);
    }

    @Test
    public void annotatedFieldsBecomeFormFieldsWithTheBaseParameters() throws Exception {
        AppTestSupport.freshApp();
        Map<String, String> params = new ProbeRequest("version/check", null).assembleRequestParams();
        assertEquals("张师傅", params.get("name"));
        // secret is sent as its digest, not as its plain value.
        assertEquals("9098b617171e5464c43a69093fed6963", params.get("secret"));
        assertEquals("1", params.get("versionCode"));
        assertEquals("1", params.get("apiVer"));
        assertEquals(CloudWrenchConfiguration.with(context()).getGUID(), params.get("guid"));
        // Five entries: name, secret and versionCode, plus apiVer and guid. missing is null and no
        // user is signed in, so neither missing nor ticket is sent.
        assertEquals(5, params.size());

        User user = AppTestSupport.signInWorker();
        // Once a worker is signed in, the user's ticket is added.
        assertEquals(user.getTicket(), new ProbeRequest("version/check", null).assembleRequestParams().get("ticket"));
        assertThrows(IllegalArgumentException.class, () -> new UnannotatedRequest().assembleRequestParams());
    }

    @Test
    public void successHandsTheParsedDataToTheListenerOnTheMainThread() throws Exception {
        AppTestSupport.freshApp();
        Outcome<Update> update = new Outcome<>();
        new UpdateRequest(context(), 1, update).commitWith();
        awaitOutcome(update);
        assertEquals("1.1", update.result.getVersionName());
        assertTrue(update.onMainThread);

        Outcome<Object> typed = new Outcome<>();
        new ProbeRequest("version/check", MAP, typed).commitWith();
        awaitOutcome(typed);
        // With the MAP type, the data arrives as a map of its JSON fields.
        assertEquals("修复已知问题", ((Map<?, ?>) typed.result).get("versionContent"));

        AppTestSupport.signInWorker();
        Outcome<Object> text = new Outcome<>();
        new ConfireOrderRequest(context(), "1001", text).commitWith();
        awaitOutcome(text);
        // This request's result arrives as the raw text of the data.
        assertEquals("{}", text.result);

        Outcome<Object> unparsed = new Outcome<>();
        new ProbeRequest("version/check", unparsed).commitWith();
        awaitOutcome(unparsed);
        assertNull(unparsed.error);
        // With no Type the request still succeeds, but it hands over null.
        assertNull(unparsed.result);

        Outcome<User> account = new Outcome<>();
        new AccountCheckByPhoneRequest(context(), "13900000001", "worker123", account).commitWith();
        awaitOutcome(account);
        assertEquals("李师傅", account.result.getNickName());
    }

    @Test
    public void booleanDataIsReadAsSuch() throws Exception {
        AppTestSupport.freshApp();
        CloudWrenchRequest<Boolean> request = new CloudWrenchRequest<Boolean>(context(), "x", Boolean.class, null) { };
        // assertSame shows the parsed values are the shared Boolean constants.
        assertSame(Boolean.TRUE, request.parseResponse("true"));
        assertSame(Boolean.FALSE, request.parseResponse("false"));
    }

    @Test
    public void envelopeAndTransportErrorsBecomeTheirMessages() throws Exception {
        AppTestSupport.freshApp();
        Outcome<Object> noTicket = new Outcome<>();
        // The raw cast lets an Object outcome stand in for the listener type that OrderListRequest
        // expects. No user is signed in, so the call is refused as an expired login.
        new OrderListRequest(context(), 0, (CloudWrenchResponseListener) noTicket).commitWith();
        awaitOutcome(noTicket);
        assertTrue(noTicket.error.isTicketDisabled());
        assertEquals("登录已过期，请重新登录", noTicket.errorMessage());

        Outcome<User> refused = new Outcome<>();
        new LoginRequest(context(), "13900000001", "wrong", refused).commitWith();
        awaitOutcome(refused);
        // A rejected login is an ordinary server error with its own message, not a ticket failure.
        assertFalse(refused.error.isTicketDisabled());
        assertEquals("手机号或密码错误", refused.errorMessage());

        // Removing /f leaves the stub server's root, so other paths on the same server can be
        // requested.
        String server = AppTestSupport.backend().baseUrl().replace("/f", "");
        // Each case holds an API base URL, an API name and the expected message. Port 1 refuses
        // connections, htp is not a usable scheme, /nowhere is an unknown path, and /files serves
        // a body that is not the JSON the request expects.
        String[][] cases = {
                {"http://127.0.0.1:1/f", "version/check", "无法连接服务器，连接被拒绝"},
                {"htp://127.0.0.1/f", "version/check", "请求地址错误"},
                {server + "/nowhere", "version/check", "服务器出错了，请稍后再试"},
                {server + "/files", "photo-a.png", "数据解析失败"}};
        for (String[] expected : cases) {
            // The system property replaces the API base URL for requests made after it is set.
            System.setProperty(CloudWrenchRequest.API_URL_PROPERTY, expected[0]);
            Outcome<Object> failed = new Outcome<>();
            new ProbeRequest(expected[1], MAP, failed).commitWith();
            awaitOutcome(failed);
            assertEquals(expected[2], failed.errorMessage());
        }
    }

    @Test
    public void causesWithoutAServerMapToTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("连接超时，请稍后再试", new CloudWrenchResponseError(new TimeoutError()).getCaseMessage(context));
        assertEquals("数据解析失败，语法错误", new CloudWrenchResponseError(new JsonSyntaxException("x")).getCaseMessage(context));
        // Any other exception falls back to the generic failure message.
        assertEquals("请求失败，未知错误", new CloudWrenchResponseError(new IllegalStateException()).getCaseMessage(context));
    }

    @Test
    public void requestsOfAGonePageAreDroppedAndCancelAllWithTagCancels() throws Exception {
        AppTestSupport.freshApp();
        boolean[] destroyed = {false};
        CloudWrenchRequestBridge page = new CloudWrenchRequestBridge() {
            @Override
            public String getRequestTag() {
                // hashCode keeps the tag distinct for each bridge instance.
                return "page_" + hashCode();
            }

            @Override
            public boolean isDestroyed() {
                return destroyed[0];
            }
        };
        Outcome<Update> dropped = new Outcome<>();
        UpdateRequest droppedRequest = new UpdateRequest(context(), 1, dropped);
        droppedRequest.commit(page);
        // The page is marked destroyed after the request is sent but before its response is
        // handled.
        destroyed[0] = true;
        Outcome<Update> control = new Outcome<>();
        new UpdateRequest(context(), 1, control).commitWith();
        // The control request shows that responses are being delivered, and the extra half second
        // covers the dropped request's own response.
        awaitOutcome(control);
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(0, dropped.calls);
        // A response for a destroyed page is discarded, and its request is marked cancelled.
        assertTrue(droppedRequest.isCanceled());

        destroyed[0] = false;
        Outcome<Update> cancelled = new Outcome<>();
        UpdateRequest cancelledRequest = new UpdateRequest(context(), 1, cancelled);
        cancelledRequest.commit(page);
        CloudWrenchRequest.cancelAllWithTag(context(), page.getRequestTag());
        // Cancellation takes effect at once, before any response, and no callback follows it.
        assertTrue(cancelledRequest.isCanceled());
        long later = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > later);
        assertEquals(0, cancelled.calls);
    }
}
