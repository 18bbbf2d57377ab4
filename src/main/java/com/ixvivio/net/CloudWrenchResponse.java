/*
 * Parses the server's JSON envelope of code, message and data. Code 0 means success and code -2
 * marks the user's ticket as disabled; for -2 a localized string replaces the server's message.
 */
package com.ixvivio.net;

import android.content.Context;

import com.ixvivio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修车大师网络响应数据
 */
public class CloudWrenchResponse {

    private String data;
    private int code;
    private String message;

    public CloudWrenchResponse(String dataText) throws JSONException {
        parse(dataText);
    }

    private void parse(String dataText) throws JSONException {
        JSONObject jsonObject = new JSONObject(dataText);
        // optInt returns 0 when code is missing, so an envelope without a code counts as success.
        code = jsonObject.optInt("code");
        message = jsonObject.optString("message");
        // optString returns a nested object or array as its JSON text for later parsing, and
        // returns an empty string when data is missing.
        data = jsonObject.optString("data");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage(Context context) {
        if (isTicketDisabled()) {
            return context.getString(R.string.requestFailed_ticketOutOfDate);
        }
        return message;
    }

    public String getData() {
        return data;
    }

    public boolean isTicketDisabled() {
        return code == -2;
    }
}
