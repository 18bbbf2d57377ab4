/*
 * Sends the caller's version code to "version/check", together with a fixed user value of
 * "worker", and reads the reply as an Update.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.Update;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

public class UpdateRequest extends CloudWrenchRequest<Update> {

    /**
     * Fixed when the field is initialized; no constructor parameter changes it.
     */
    @SerializedName("user")
    private String user = "worker";

    @SerializedName("versionCode")
    private int versionCode;

    public UpdateRequest(Context context, int versionCode, CloudWrenchResponseListener<Update> responseListener) {
        super(context, "version/check", Update.class, responseListener);
        this.versionCode = versionCode;
    }
}
