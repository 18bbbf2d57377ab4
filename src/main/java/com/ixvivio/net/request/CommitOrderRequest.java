/*
 * Sends a file value with a task id and task total to the workerSaveImg endpoint, through the raw
 * superclass type, with String.class as the response type.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 提交图片
 */
public class CommitOrderRequest extends CloudWrenchRequest {
	/**
	 * The file travels as a String under "file", so the caller must already have put it into
	 * whatever text form the server expects.
	 */
	@SerializedName("file")
	private String file;

	@SerializedName("taskId")
	private String taskId;

	@SerializedName("taskTotal")
	private String taskTotal;


	public CommitOrderRequest(Context context, String file, String taskId, String taskTotal,
			CloudWrenchResponseListener responseListener) {
		// Because the superclass is used raw, the listener is unchecked, and nothing ties its
		// callback type to String.class.
		super(context, "ybs/issuetask/ybsIssuetask/workerSaveImg", String.class, responseListener);
		this.file = file;
		this.taskId = taskId;
		this.taskTotal = taskTotal;
	}

}
