package com.ixvivio.net;

/**
 * 工作依托的网络 Activity 中继类
 */
public interface CloudWrenchRequestBridge {
    /**
     * 返回请求 Tag
     */
    String getRequestTag();

    /**
     * 返回是否已经被销毁
     */
    boolean isDestroyed();
}
