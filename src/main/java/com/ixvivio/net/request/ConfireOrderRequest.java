/*
 * Accepts a task by sending its id to the acceptTask endpoint, using the raw superclass type with
 * String.class as the response type.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 接单
 */
public class ConfireOrderRequest extends CloudWrenchRequest {
    @SerializedName("taskId")
    private String taskId;

    /**
     * The id is stored unchanged and is not checked for null before sending.
     */
    public ConfireOrderRequest(Context context, String taskId,
                               CloudWrenchResponseListener responseListener) {
        super(context, "ybs/issuetask/ybsIssuetask/acceptTask", String.class, responseListener);
        this.taskId = taskId;

    }

}
