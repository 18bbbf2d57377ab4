/*
 * Gson bean whose single field maps the "order" object of a task's JSON.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 任务对象，包含其订单
 */
public class Task {
    @SerializedName("order")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
