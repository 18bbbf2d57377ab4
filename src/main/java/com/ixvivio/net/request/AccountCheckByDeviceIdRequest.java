/*
 * Builds a request for "user/register" whose one own field, sent as "no", is the device id taken
 * from CloudWrenchConfiguration; the reply is read as a User for the listener.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.CloudWrenchConfiguration;
import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

public class AccountCheckByDeviceIdRequest extends CloudWrenchRequest<User> {

	@SerializedName("no")
	private String onlyDeviceId;

	public AccountCheckByDeviceIdRequest(Context context, CloudWrenchResponseListener<User> responseListener) {
		super(context, "user/register", User.class, responseListener);
		// The id is read once, here, so a later change in the configuration does not reach an
		// already built request.
		onlyDeviceId = CloudWrenchConfiguration.with(context).getOnlyDeviceId();
	}
}
