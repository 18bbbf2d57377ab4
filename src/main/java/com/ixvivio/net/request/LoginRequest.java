/*
 * Logs a user in by sending phone and password, under "phone" and "password", to
 * "user/loginByPhone"; the reply is read as a User and passed to the listener.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * 登录
 */
public class LoginRequest extends CloudWrenchRequest<User> {
    @SerializedName("phone")
    private String phone;

    @SerializedName("password")
    private String password;

    /**
     * Values are kept as given, with no trimming or null check.
     */
    public LoginRequest(Context context, String phone, String password, CloudWrenchResponseListener<User> responseListener) {
        super(context, "user/loginByPhone", User.class, responseListener);
        this.phone = phone;
        this.password = password;

    }
}
