/*
 * Workflow state of an order, bound from JSON by Gson and Serializable so it travels with its
 * Order. tasknode is the step the order list turns into a status label. iscomplete and isdeclar
 * are ints rather than booleans and hold whatever numbers the JSON sends.
 */
package com.ixvivio.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务消息
 */
public class TaskProgress implements Serializable {
    @SerializedName("taskId")
    private String taskId; //流程id
    /**
     * Values 1 to 4 get status labels in the order list; any other value, including 0 when the key
     * is absent, shows as abnormal.
     */
    @SerializedName("tasknode")
    private int tasknode; //目前进行到哪一步
    @SerializedName("totalImgPath")
    private String totalImgPath; //拼图路径
    /**
     * A string, not a boolean, even though its note reads as a yes/no; nothing here interprets it.
     */
    @SerializedName("taskTotal")
    private String taskTotal; //是否结案 ； 抄送
    /**
     * Left at 0 when the key is absent, as is isdeclar.
     */
    @SerializedName("iscomplete")
    private int iscomplete; //是否完工
    @SerializedName("isdeclar")
    private int isdeclar; //是否报装

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTotalImgPath() {
        return totalImgPath;
    }

    public void setTotalImgPath(String totalImgPath) {
        this.totalImgPath = totalImgPath;
    }

    public String getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(String taskTotal) {
        this.taskTotal = taskTotal;
    }

    public int getIscomplete() {
        return iscomplete;
    }

    public void setIscomplete(int iscomplete) {
        this.iscomplete = iscomplete;
    }

    public int getTasknode() {
        return tasknode;
    }

    public int getIsdeclar() {
        return isdeclar;
    }

    public void setIsdeclar(int isdeclar) {
        this.isdeclar = isdeclar;
    }

    public void setTasknode(int tasknode) {
        this.tasknode = tasknode;
    }



}
