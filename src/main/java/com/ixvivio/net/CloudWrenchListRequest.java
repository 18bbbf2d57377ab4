/*
 * Adds paging to a request. The start and size fields carry SerializedName, so the base class's
 * reflective parameter scan sends them with every list call. Callers chain setStart and setSize
 * before committing. If they are not set, the offset is 0 and the size is PAGE_SIZE.
 */
package com.ixvivio.net;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 列表接口
 */
public abstract class CloudWrenchListRequest<RESPONSE_OBJECT> extends CloudWrenchRequest<RESPONSE_OBJECT> {


    @SerializedName("start")
    private int start = 0;
    @SerializedName("size")
    private int size = CloudWrenchRequest.PAGE_SIZE;


    public CloudWrenchListRequest(Context context, String apiName, Class<RESPONSE_OBJECT> dataClass, CloudWrenchResponseListener<RESPONSE_OBJECT> responseListener) {
        super(context, apiName, dataClass, responseListener);
    }

    /**
     * 设置相对于第一条的启始数据偏移量
     *
     * @param start 默认是0
     */
    public CloudWrenchListRequest setStart(int start) {
        this.start = start;
        // Returns the raw type so calls can chain, which drops the generic response type from the
        // chained expression.
        return this;
    }

    /**
     * 设置需要返回的数据的条数
     *
     * @param size 默认值是{@link com.ixvivio.net.CloudWrenchRequest#PAGE_SIZE}
     */
    public CloudWrenchListRequest setSize(int size) {
        this.size = size;
        return this;
    }
}
