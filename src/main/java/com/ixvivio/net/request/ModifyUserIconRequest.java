/*
 * Sends a new user icon to "user/userPhoto" and reads the reply as a User for the listener.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 修改用户头像
 */
public class ModifyUserIconRequest extends CloudWrenchRequest<User> {
	/**
	 * The Java name differs from the key sent: userIcon goes out as "file".
	 */
	@SerializedName("file")
	private String userIcon;
	public ModifyUserIconRequest(Context context, String userIcon, CloudWrenchResponseListener<User> responseListener) {
		super(context, "user/userPhoto", User.class, responseListener);
		this.userIcon = userIcon;
	}

}
