/*
 * Requests the worker task list from findWorkerList, filtered by a completion flag, through the
 * list-request base class, and reads replies as OrderList.
 */
package com.ixvivio.net.request;

import android.content.Context;

import com.ixvivio.bean.OrderList;
import com.ixvivio.net.CloudWrenchListRequest;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.google.gson.annotations.SerializedName;

/**
 * 获得订单列表
 */
public class OrderListRequest extends CloudWrenchListRequest {
	/**
	 * As a Gson name the dotted text is one literal key, not a nested path.
	 */
	@SerializedName("taskProgress.iscomplete")
	private int iscomplete;
	public OrderListRequest(Context context, int iscomplete, CloudWrenchResponseListener<OrderList> cloudWrenchResponseListener) {
		super(context, "ybs/issuetask/ybsIssuetask/findWorkerList", OrderList.class, cloudWrenchResponseListener);
		this.iscomplete = iscomplete;
	}
	
	/**
	 * Overridden only to narrow the return type, so paging calls chain without a cast, e.g. new
	 * OrderListRequest(context, 0, listener).setStart(0).setSize(20).
	 */
	@Override
	public OrderListRequest setSize(int size) {
		super.setSize(size);
		return this;
	}

	@Override
	public OrderListRequest setStart(int start) {
		super.setStart(start);
		return this;
	}

}
