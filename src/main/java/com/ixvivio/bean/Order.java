/*
 * Holds one order as Gson reads and writes it. Each field is bound to the JSON key in its
 * annotation, so a Java field can be renamed without changing the key. The nested taskProgress
 * carries the workflow state. Both classes are Serializable, so a whole order, progress included,
 * can go into an Intent or Bundle. The order list row shows uid as the order number and builds its
 * status label from taskProgress.tasknode.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单对象
 */
public class Order implements Serializable{
    /**
     * Distinct from uid, which the list row shows as the order number.
     */
    @SerializedName("id")
    private String id; //id
    /**
     * Kept as the raw string received, with no parsing here, so the list displays it exactly as
     * sent.
     */
    @SerializedName("createDate")
    private String createDate; //创建时间
    @SerializedName("guestname")
    private String guestname; //客户名称
    @SerializedName("guestphone")
    private String guestphone;//客户电话
    @SerializedName("detailaddr")
    private String detailaddr; //详细地址
    @SerializedName("guestremark")
    private String guestremark;//备注
    /**
     * Gson binds by the annotation and the field, so the getter isNewRecord and the setter
     * setNewRecord have no effect on the key.
     */
    @SerializedName("isNewRecord")
    private boolean isNewRecord;//是否是新的记录
    /**
     * The key string must match the JSON exactly as spelled, whatever the Java field is named.
     */
    @SerializedName("catagory")
    private String catagory; //类型
    @SerializedName("imgpath")
    private String imgpath; //相片路径
    /**
     * Null when the JSON lacks this key, but the order list row reads tasknode from it, so rows
     * cannot be bound without it.
     */
    @SerializedName("taskProgress")
    private TaskProgress taskProgress; //任务消息
    /**
     * Like createDate, held as an unparsed string.
     */
    @SerializedName("orderTime")
    private String orderTime; //预约时间
    @SerializedName("uid")
    private String uid; //订单编号


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getGuestname() {
        return guestname;
    }

    public void setGuestname(String guestname) {
        this.guestname = guestname;
    }

    public String getGuestphone() {
        return guestphone;
    }

    public void setGuestphone(String guestphone) {
        this.guestphone = guestphone;
    }

    public String getDetailaddr() {
        return detailaddr;
    }

    public void setDetailaddr(String detailaddr) {
        this.detailaddr = detailaddr;
    }

    public String getGuestremark() {
        return guestremark;
    }

    public void setGuestremark(String guestremark) {
        this.guestremark = guestremark;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public String getCatagory() {
        return catagory;
    }

    public void setCatagory(String catagory) {
        this.catagory = catagory;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public TaskProgress getTaskProgress() {
        return taskProgress;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setTaskProgress(TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }
}
