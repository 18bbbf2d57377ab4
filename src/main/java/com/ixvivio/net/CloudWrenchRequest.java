/*
 * Builds, sends and answers one POST call over a Volley queue shared by all requests. realCommit
 * picks the base address and gathers parameters from three sources: guid and API version, the
 * user's ticket, and every non-static, non-transient SerializedName field of the subclass chain.
 * It then queues the call. Volley calls onResponse or onErrorResponse. A success envelope with a
 * data class or type goes to a shared processor, which parses it off the main thread and then
 * calls callbackCompleted; other outcomes call callbackError directly. Callbacks go to the owning
 * group if one is set, otherwise to the listener, and are skipped once the request counts as
 * canceled.
 */
package com.ixvivio.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvivio.CloudWrench;
import com.ixvivio.CloudWrenchConfiguration;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.bean.User;
import com.ixvivio.util.MD5Utils;
import com.ixvivio.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 修车大师网络请求基础类
 */
public abstract class CloudWrenchRequest<RESPONSE_OBJECT> implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Time in milliseconds for one attempt; the retry policy allows no retries, so this bounds the
     * whole call.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;

    public static final String API_URL_TEST = "http://203.0.113.27/f";
    public static final String API_URL_RELEASE = "http://203.0.113.27/f";
    /**
     * System property that, when set, replaces the API address above (e.g. a local server).
     */
    public static final String API_URL_PROPERTY = "cloudwrench.api.url";

    public static final String API_VERSION = "1";

    private static final String PARAM_API_VERSION = "apiVer";
    private static final String PARAM_TICKET = "ticket";
    private static final String PARAM_GUID = "guid";

    /**
     * Default page length that list requests send as size when the caller sets none.
     */
    public static final int PAGE_SIZE = 20;

    private static final String TAG = "CloudWrenchRequest";


    private transient Context context;
    /**
     * Full address with query string, minus the ticket, kept only for log lines.
     */
    private transient String finalUrl;
    private transient String apiName;
    private transient String requestName;
    /**
     * Copied from the bridge and set as the Volley tag that cancelAllWithTag matches; stays null
     * when committed through commitWith.
     */
    private transient String requestTag;
    /**
     * Simple class name of the bridge, used only in log lines; null with commitWith.
     */
    private transient String pageName;
    /**
     * Written by the processor's worker thread after parsing, then read on the main thread by
     * callbackCompleted or by the group when it gathers results.
     */
    protected transient RESPONSE_OBJECT resultObject;
    protected transient CloudWrenchResponseListener responseListener;
    /**
     * Sticky: once true it is never reset, so a later commit still sends but delivers no callback.
     */
    private transient boolean canceled;
    /**
     * When set, completion and error go to the group instead of this request's listener.
     */
    private transient CloudWrenchRequestGroup requestGroup;
    /**
     * Weak so a queued request does not keep the page alive; a cleared reference makes isCanceled
     * return true.
     */
    private transient WeakReference<CloudWrenchRequestBridge> requestBridgeWeakReference;
    /**
     * At most one of dataClass and dataType is set, depending on the constructor; with neither,
     * the response is not parsed.
     */
    private transient Class<RESPONSE_OBJECT> dataClass;
    /**
     * Volley request created anew on each realCommit; null before the first commit.
     */
    private transient CloudWrenchStringRequest request;
    /**
     * Volatile so the double-checked creation in getRequestQueue publishes a fully built queue.
     */
    private static volatile RequestQueue queue;
    /**
     * Shared by all requests and created on the first successful response that needs parsing.
     */
    private static CloudWrenchResponseProcessor responseProcessor;
    private transient Type dataType;
    private static Gson gson;

    /**
     * @param context          上下文
     * @param apiName          接口名称
     * @param dataClass        返回数据 Object 的类
     * @param responseListener 响应数据监听
     */
    public CloudWrenchRequest(Context context, String apiName, Class<RESPONSE_OBJECT> dataClass, CloudWrenchResponseListener<RESPONSE_OBJECT> responseListener) {
        // Only the application context is kept, so a request does not hold an activity; a null
        // context fails here with an exception.
        this.context = context.getApplicationContext();
        this.apiName = apiName;
        this.dataClass = dataClass;
        this.responseListener = responseListener;
        // Runtime subclass name, so log lines name the concrete request.
        this.requestName = getClass().getSimpleName();

        if (apiName == null) {
            throw new IllegalArgumentException("apiName is null");
        }
        if (dataClass == null) {
            throw new IllegalArgumentException("dataClass is null");
        }
    }

    /**
     * @param context          上下文
     * @param apiName          接口名称
     * @param dataType         Response Object Type
     * @param responseListener 响应数据监听
     */
    public CloudWrenchRequest(Context context, String apiName, Type dataType, CloudWrenchResponseListener<RESPONSE_OBJECT> responseListener) {
        this.context = context.getApplicationContext();
        this.apiName = apiName;
        // Used for generic results such as lists, where a Class object cannot carry the element
        // type for Gson.
        this.dataType = dataType;
        this.responseListener = responseListener;
        this.requestName = getClass().getSimpleName();

        if (apiName == null) {
            throw new IllegalArgumentException("apiName is null");
        }
        if (dataType == null) {
            throw new IllegalArgumentException("dataType is null");
        }
    }


    /**
     * 不需要解析返回数据时，可调用此构造方法创建对象，请求成功后直接回调完成
     *
     * @param context          上下文
     * @param apiName          接口名称
     * @param responseListener 响应数据监听
     */
    public CloudWrenchRequest(Context context, String apiName, CloudWrenchResponseListener<RESPONSE_OBJECT> responseListener) {
        // With neither a class nor a type, onResponse skips reading the envelope and completes
        // with a null result.
        this.context = context.getApplicationContext();
        this.apiName = apiName;
        this.responseListener = responseListener;
        this.requestName = getClass().getSimpleName();

        if (apiName == null) {
            throw new IllegalArgumentException("apiName is null");
        }
    }


    /**
     * Return request canceled status
     * <br/><b>Note:</b> The request is not necessarily cancellable if the request not commit
     *
     * @return true: request is canceled，cannot response data
     * false: means request is not canceled
     */
    public boolean isCanceled() {
        // Checks in order: the sticky flag, the Volley request, then the page bridge. Any hit is
        // written back to canceled, so later calls return at once.
        if (canceled) {
            return true;
        }
        if (request != null && request.isCanceled()) {
            return canceled = true;
        }

        if (requestBridgeWeakReference != null) {

            CloudWrenchRequestBridge requestBridge = requestBridgeWeakReference.get();

            // The page has been garbage-collected, so its callbacks have nowhere to go.
            if (requestBridge == null) {
                canceled = true;
                return true;
            }

            if (requestBridge.isDestroyed()) {
                canceled = true;
                return true;
            }
        }
        // Without a bridge, as with commitWith, only cancel or Volley cancellation can make this
        // true.
        return false;
    }


    /**
     * Cancel current request
     */
    public void cancel() {
        // The flag is set first, so a response already in flight is dropped by the isCanceled
        // checks in onResponse. Before commit, request is null and only the flag changes.
        canceled = true;
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    /**
     * Return request context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Commit request，And it can receive the network cancellation request event
     */
    public void commit(CloudWrenchRequestBridge requestBridge) {
        // The bridge must be set before realCommit so the tag reaches the Volley request; a null
        // bridge throws here.
        setRequestBridge(requestBridge);
        realCommit();
    }

    /**
     * Commit request，And don't receive the network cancellation request event,
     * please make sure the request is completed before anchor uninstall or other manual cancel requests,
     * or an error may occur in the callback
     */
    public void commitWith() {
        // No bridge is set, so the tag and pageName stay null and only an explicit cancel stops
        // callbacks.
        realCommit();
    }


    protected void setRequestBridge(CloudWrenchRequestBridge requestBridge) {
        // Overridden by the group to pass the same bridge to each member.
        pageName = requestBridge.getClass().getSimpleName();
        this.requestTag = requestBridge.getRequestTag();
        requestBridgeWeakReference = new WeakReference<>(requestBridge);
    }


    /**
     * Set by CloudWrenchRequestGroup.realCommit just before each member commits.
     */
    void setRequestGroup(CloudWrenchRequestGroup requestGroup) {
        this.requestGroup = requestGroup;
    }


    /**
     * Really commit request，And receive network cancellation request events
     */
    protected void realCommit() {
        // Drops the request after a log line; no listener is called.
        if (context == null) {
            Log.d(TAG, pageName + " - " + requestName + " - Context is null");
            return;
        }

        String url;
        if (CloudWrench.TEST_SERVER) {
            url = CloudWrenchRequest.API_URL_TEST;
        } else {
            url = CloudWrenchRequest.API_URL_RELEASE;
        }
        // The system property, if set, replaces whichever address was chosen above.
        url = System.getProperty(API_URL_PROPERTY, url);
        // This object is both success and error listener; apiName is appended as a path segment
        // after the base address.
        request = new CloudWrenchStringRequest(Request.Method.POST, url + "/" + apiName, this, this);
        request.setTag(requestTag);
        Map<String, String> params = assembleRequestParams();
        request.setParams(params);
        // Zero retries with multiplier 1.0 give a single attempt of up to CONNECT_TIMEOUT ms.
        request.setRetryPolicy(new DefaultRetryPolicy(CONNECT_TIMEOUT, 0, 1.0f));
        // The logged url leaves out the user's ticket
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove(PARAM_TICKET);
        // Feeds only the log lines; the real request carries its parameters through setParams.
        finalUrl = url + "/" + apiName + "?" + NetworkUtils.formatMapParams(logParams);
        if (CloudWrench.OUT_LOG) {
            Log.d(TAG, pageName + " - " + requestName + ": " + finalUrl);
        }
        // The queue is created on first use from this request's application context.
        getRequestQueue(context).add(request);
    }

    /**
     * Assemble request parameters
     */
    protected Map<String, String> assembleRequestParams() {
        // Base parameters go in first, so a subclass field whose SerializedName is also guid
        // overwrites the base value.
        Map<String, String> params = new HashMap<>();
        addBaseParam(params);
        Class<?> claxx = getClass();
        // Walks from the runtime class up to, but not including, CloudWrenchRequest, so this
        // class's own fields are never sent. For a subclass of CloudWrenchListRequest, the
        // subclass fields are put first and start and size after them, so those two win on a
        // shared name.
        while (claxx != null && claxx != CloudWrenchRequest.class) {
            parseFields(claxx.getDeclaredFields(), params);
            claxx = claxx.getSuperclass();
        }
        return params;
    }

    /**
     * Add base request params
     * {@link #PARAM_TICKET}
     * {@link #PARAM_API_VERSION}
     * {@link #PARAM_GUID}
     */
    private void addBaseParam(Map<String, String> params) {
        params.put(PARAM_GUID, CloudWrenchConfiguration.with(context).getGUID());
        params.put(PARAM_API_VERSION, API_VERSION);
        User user = CloudWrenchUserManager.with(context).getUser();
        // The ticket goes in only when a user with a ticket is stored; logged-out calls send just
        // guid and apiVer.
        if (user != null && user.getTicket() != null) {
            params.put(PARAM_TICKET, user.getTicket());
        }
    }

    /**
     * Parsing custom parameters
     */
    private void parseFields(Field[] fields, Map<String, String> params) {
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                // Static and transient fields are skipped, so constants and bookkeeping fields can
                // exist without SerializedName.
                if (Modifier.isStatic(modifiers)) {
                    continue;
                }
                if (Modifier.isTransient(modifiers)) {
                    continue;
                }

                // Any other field lacking SerializedName makes the whole commit throw, even a
                // private helper field in a subclass.
                if (!field.isAnnotationPresent(SerializedName.class)) {
                    throw new IllegalArgumentException("The field " + field.getName() + " must be configured SerializedName annotation");
                }

                // Trimmed first, so a name of only spaces also throws below.
                String paramName = field.getAnnotation(SerializedName.class).value().trim();

                if ("".equals(paramName)) {
                    throw new IllegalArgumentException("The field " + field.getName() + " cannot be empty");
                }

                // Needed because parameter fields are usually private.
                field.setAccessible(true);
                Object fieldValueObject;
                try {
                    fieldValueObject = field.get(this);

                    // A null value leaves the parameter out entirely. Primitives are never null,
                    // so start=0 is still sent as "0".
                    if (fieldValueObject == null) {
                        continue;
                    }

                    // An MD5Encryption field is sent as the digest of its toString. If hashing
                    // throws, the field is left out rather than sent as plain text.
                    if (field.isAnnotationPresent(MD5Encryption.class)) {
                        try {
                            fieldValueObject = MD5Utils.calculateTextMD5(fieldValueObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    params.put(paramName, fieldValueObject.toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(String jsonText) {
        // The log line carries the whole response body after the address.
        if (CloudWrench.OUT_LOG) {
            Log.i(TAG, pageName + " - " + requestName + ": " + finalUrl + " - " + jsonText);
        }
        // Once canceled, neither listener method is called for this response.
        if (!isCanceled()) {
            if (dataClass != null || dataType != null) {
                CloudWrenchResponse response;
                try {
                    // A body that is not a JSON object becomes an error callback carrying the
                    // JSONException.
                    response = new CloudWrenchResponse(jsonText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackError(new CloudWrenchResponseError(e));
                    return;
                }

                // With code 0 the data text is parsed on the processor's worker thread, and the
                // callback arrives later on the main thread.
                if (response.isSuccess()) {
                    if (responseProcessor == null) {
                        responseProcessor = new CloudWrenchResponseProcessor();
                    }
                    responseProcessor.addParseTask(this, response.getData());
                } else {
                    // A non-zero code becomes an error that carries the response, so its message
                    // and ticket status stay available.
                    callbackError(new CloudWrenchResponseError(response));
                }
            } else {
                // With no result type the body is never read, so even a non-zero code completes,
                // with a null result.
                callbackCompleted();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Network and HTTP failures become an error callback unless the request was canceled
        // meanwhile.
        if (!isCanceled()) {
            callbackError(new CloudWrenchResponseError(error));
        }
    }

    /**
     * Runs on the processor's worker thread. String returns the data text as is. Boolean uses
     * parseBoolean, so anything but a case-insensitive "true" gives false. Other classes and types
     * go through a shared Gson. Any exception thrown here turns into an error callback.
     */
    protected RESPONSE_OBJECT parseResponse(String dataText) throws Exception {
        Object object = null;
        if (dataClass != null) {
            if (dataClass == String.class) {
                object = dataText;
            } else if (dataClass == Boolean.class) {
                object = Boolean.parseBoolean(dataText);
            } else {
                if(gson == null) {
                    gson = new Gson();
                }
                object = gson.fromJson(dataText, dataClass);
            }
        } else if (dataType != null) {
            if(gson == null) {
                gson = new Gson();
            }
            object = gson.fromJson(dataText, dataType);
        }
        return (RESPONSE_OBJECT) object;
    }

    /**
     * Reached from the processor's main-thread handler or directly from onResponse.
     */
    void callbackCompleted() {
        if (requestGroup != null) {
            requestGroup.completed();
        } else if (responseListener != null) {
            try {
                // If onCompleted throws, the listener's onError receives the thrown value instead.
                responseListener.onCompleted(resultObject);
            } catch (Throwable e) {
                e.printStackTrace();
                callbackError(new CloudWrenchResponseError(e));
            }
        }
    }


    /**
     * Unlike callbackCompleted, an exception thrown by onError is not caught here.
     */
    void callbackError(CloudWrenchResponseError error) {
        if (requestGroup != null) {
            requestGroup.error(error);
        } else if (responseListener != null) {
            responseListener.onError(error);
        }
    }


    /**
     * cancel current request of tag
     *
     * @param context   Context
     * @param requestTag need to cancel's request of tag
     */
    public static void cancelAllWithTag(Context context, final String requestTag) {
        // Creates the queue if none exists yet.
        RequestQueue queue = getRequestQueue(context);
        if (queue != null) {
            // Pages build their tag anew on each call, so match by equals, not identity
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches by equals, so a null requestTag throws once any request is queued;
                    // requests committed through commitWith have a null tag and never match.
                    return requestTag.equals(request.getTag());
                }
            });
        }
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Double-checked locking on Volley.class, so only the first caller's context builds the
        // queue that every later call shares.
        if (queue == null) {
            synchronized (Volley.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }
            }
        }
        return queue;
    }
}
