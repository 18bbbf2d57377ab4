/*
 * One page of orders: the JSON key list fills orderList, and nextStart and total come from
 * BaseList.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 订单列表对象
 */
public class OrderList extends BaseList{
    @SerializedName("list")
    private List<Order> orderList;

    /**
     * Null if the response has no list key.
     */
    public List<Order> getOrderList() {
        return orderList;
    }
}
