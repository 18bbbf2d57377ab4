/*
 * Callback interface that receives either a request's parsed result or its error.
 */
package com.ixvivio.net;

/**
 * 修车大师网络请求结果回调
 */
public interface CloudWrenchResponseListener<T> {
    void onCompleted(T object);

    void onError(CloudWrenchResponseError error);
}
