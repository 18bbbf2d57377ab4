/*
 * Sends a phone number, password and display name to "user/binding" and reads the reply as a User
 * for the listener.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * 绑定
 */
public class RegisterRequest extends CloudWrenchRequest<User> {
	@SerializedName("phone")
	private String phone;
	
	@SerializedName("password")
	private String password;
	
	/**
	 * nickName goes out under "name", so renaming the Java field does not change the key the
	 * server receives.
	 */
	@SerializedName("name")
	private String nickName;

	/**
	 * All three values are stored as given, with no validation.
	 */
	public RegisterRequest(Context context, String phone,String password,String nickName, CloudWrenchResponseListener<User> responseListener) {
		super(context, "user/binding", User.class, responseListener);
		this.phone = phone;
		this.password=password;
		this.nickName=nickName;
	}

}
