/*
 * Sends a phone number and password to "user/loginByPhone" under the names "phone" and "password",
 * the same endpoint and keys LoginRequest uses, and reads the reply as a User.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 提交手机号码，验证账号是否存在
 */
public class AccountCheckByPhoneRequest extends
		CloudWrenchRequest<User> {

	@SerializedName("phone")
	private String phone;

	@SerializedName("password")
	private String password;

	/**
	 * Both values are stored exactly as given; nothing here checks them for null or empty input.
	 */
	public AccountCheckByPhoneRequest(Context context, String phone,String password,CloudWrenchResponseListener<User> responseListener) {
		super(context, "user/loginByPhone", User.class, responseListener);
		this.phone = phone;
		this.password=password;
	}
}
