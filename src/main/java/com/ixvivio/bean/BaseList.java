/*
 * Paging fields shared by list responses, read from the JSON keys nextStart and total.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 抽象列表
 */
public abstract class BaseList {
    @SerializedName("nextStart")
    protected int nextStart;
    @SerializedName("total")
    protected int total;

    /**
     * A negative nextStart marks the last page, so -1 gives false and 20 gives true; a missing key
     * leaves 0, which also gives true.
     */
    public boolean isHaveMore(){
        return nextStart >= 0;
    }

    public int getNextStart() {
        return nextStart;
    }

    public int getTotal() {
        return total;
    }
}
