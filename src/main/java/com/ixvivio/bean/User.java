/*
 * A user as read from JSON, with checks that treat a blank phone or profile image as missing.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;
import com.ixvivio.R;

/**
 * 用户对象
 */
public class User {
    @SerializedName("userId")
    public String id;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("profileImg")
    public String profileImageUrl;
    @SerializedName("phone")
    public String phone;
    @SerializedName("ticket")
    public String ticket;
    /**
     * Private with no accessor here, so only Gson, writing by reflection, sets it.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("updateTime")
    private String updateTime;

    /**
     * Blank means null, empty, or whitespace only, so a phone of a single space gives false.
     */
    public boolean isBindPhone() {
        return phone != null && !"".equals(phone.trim());
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileImageUrl() {
        return profileImageUrl != null && !"".equals(profileImageUrl.trim()) ? profileImageUrl : "drawable://" + R.drawable.ic_user_profile_not_login;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * ticket and nickName are the only fields with setters here; the rest are set by Gson or by
     * direct access to the public fields.
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
