/*
 * Runs several requests as one unit and reports once. The report is either an Object[] of each
 * member's result, in the order the members were added, or the first error. Members are added
 * before commit. Commit locks the list, routes each member's callbacks to the group and commits
 * each one. completed and error update state under the group's lock, so only one final callback
 * fires. Cancelling any member, or losing its page, makes the whole group count as canceled.
 */
package com.ixvivio.net;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * 修车大师网络请求组类
 */
public class CloudWrenchRequestGroup extends CloudWrenchRequest<Object[]> {

    /**
     * The order of addition sets the index of each result in the array.
     */
    private List<CloudWrenchRequest> requestList;
    /**
     * Set by the first error or the last completion; calls after that are ignored.
     */
    private boolean finished;
    /**
     * After commit, addRequest silently drops new requests.
     */
    private boolean locked;
    private int runningRequestCount;

    public CloudWrenchRequestGroup(Context context, CloudWrenchResponseListener<Object[]> responseListener) {
        // The group passes an empty API name and is never sent itself, because realCommit is
        // overridden.
        super(context, "", responseListener);
    }


    /**
     * 添加请求
     *
     * @throws IllegalArgumentException request 参数为自己时抛出异常
     */
    public CloudWrenchRequestGroup addRequest(CloudWrenchRequest request) {
        if (request == this) {
            throw new IllegalArgumentException("Can not add yourself");
        }
        // Null requests and additions after commit are ignored without error.
        if (locked || request == null) {
            return this;
        }
        if (requestList == null) {
            requestList = new LinkedList<>();
        }
        requestList.add(request);

        return this;
    }

    @Override
    protected void setRequestBridge(CloudWrenchRequestBridge requestBridge) {
        // Every member gets the same bridge and tag, so cancelAllWithTag or page destruction
        // reaches all of them.
        super.setRequestBridge(requestBridge);
        if (requestList != null && requestList.size() > 0) {
            for (CloudWrenchRequest request : requestList) {
                request.setRequestBridge(requestBridge);
            }
        }
    }

    @Override
    protected void realCommit() {
        // Committing an empty group throws instead of completing with an empty array.
        if (requestList == null || requestList.size() <= 0) {
            throw new IllegalArgumentException("Please call addRequest method add request");
        }
        locked = true;
        finished = false;
        // With three members, the third completed call delivers the results.
        runningRequestCount = requestList.size();

        for (CloudWrenchRequest request : requestList) {
            request.setRequestGroup(this);
            // Members skip setRequestBridge here; they got the bridge when the group's commit set
            // it.
            request.realCommit();
        }
    }


    /**
     * 返回请求组状态
     *
     * @return true：请求组中只要有一个 isCancel 状态即为请求组取消状态
     * false：请求组中没有一个 isCancel 状态
     */
    @Override
    public boolean isCanceled() {
        if (requestList == null || requestList.size() <= 0) {
            return false;
        }

        for (CloudWrenchRequest request : requestList) {
            if (request.isCanceled()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void cancel() {
        // The group's own Volley request is null, so super only sets its flag.
        super.cancel();

        if (requestList == null || requestList.size() <= 0) {
            return;
        }

        for (CloudWrenchRequest request : requestList) {
            if (!request.isCanceled()) {
                request.cancel();
            }
        }

    }

    /**
     * Synchronized with error so the count and finished change together.
     */
    synchronized void completed() {
        if (finished) {
            return;
        }
        runningRequestCount--;
        if (runningRequestCount == 0) {
            finished = true;
            if (responseListener != null) {
                int index = 0;
                Object[] resultArray = new Object[requestList.size()];
                // 把结果返回出去
                for (CloudWrenchRequest request : requestList) {
                    // A member built without a result type contributes null at its index.
                    resultArray[index++] = request.resultObject;
                }
                responseListener.onCompleted(resultArray);
            }
        }
    }

    synchronized void error(CloudWrenchResponseError error) {
        if (finished) {
            return;
        }
        // Marked finished first, so completions or errors that members report afterwards are
        // ignored.
        finished = true;
        if (requestList != null && requestList.size() > 0) {
            for (CloudWrenchRequest request : requestList) {
                if (!request.isCanceled()) {
                    request.cancel();
                }
            }
        }
        if (responseListener != null) {
            responseListener.onError(error);
        }
    }

}
