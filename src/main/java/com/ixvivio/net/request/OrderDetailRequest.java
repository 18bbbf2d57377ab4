/*
 * Fetches one task by its id from the issue-task "get" endpoint and reads the reply as a Task for
 * the listener.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.Task;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 订单详情
 */
public class OrderDetailRequest extends CloudWrenchRequest<Task> {
	/**
	 * Sent under "id"; a null id is stored as is.
	 */
	@SerializedName("id")
	private String id;

	public OrderDetailRequest(Context context,String id,
			CloudWrenchResponseListener<Task> responseListener) {
		super(context, "ybs/issuetask/ybsIssuetask/get", Task.class, responseListener);
		this.id = id;
	}

}
