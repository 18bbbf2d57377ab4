/*
 * Volley string request whose form fields come from a map set after construction; Volley reads
 * them through getParams when it builds the body.
 */
package com.ixvivio.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 以表单字段提交参数的字符串请求
 */
public class CloudWrenchStringRequest extends StringRequest {
    private Map<String, String> params;

    public CloudWrenchStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null (nothing set) or an empty map makes Volley send no body, so setParams must run
        // before the request is queued.
        return params;
    }
}
