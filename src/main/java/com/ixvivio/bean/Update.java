/*
 * Gson bean for a version-check reply, read through getters only. Fields missing from the JSON
 * keep their defaults, so an absent hasNew reads as 0 (no new version) and the strings stay null.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息，hasNew不为0时有新版本
 */
public class Update {
    @SerializedName("hasNew")
    private int hasNew;
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("versionContent")
    private String versionContent; //更新说明
    @SerializedName("versionUrl")
    private String versionUrl; //安装包地址

    public int getHasNew() {
        return hasNew;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
}
