/*
 * Parses successful response data off the main thread and reports back on it. addParseTask queues
 * a task on a single worker thread. The task calls the request's parseResponse and stores the
 * result on the request. It then posts itself to a main-looper handler, which calls
 * callbackCompleted or callbackError.
 */
package com.ixvivio.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 修车大师网络数据解析管理类
 */
public class CloudWrenchResponseProcessor {


    /**
     * what 0 means parsing succeeded and 1 means it threw; the handler runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            ProcessTask processTask = (ProcessTask) message.obj;
            if (message.what == 0) {
                // 成功
                processTask.request.callbackCompleted();
            } else if (message.what == 1) {
                // 出错
                processTask.request.callbackError(new CloudWrenchResponseError(processTask.e));
            } else {
                // ProcessTask only sends 0 or 1.
                throw new IllegalArgumentException("unknown message what is " + message.what);
            }
            return true;
        }
    });

    private Executor executor;


    /**
     * Synchronized so concurrent callers create only one executor.
     */
    public synchronized void addParseTask(CloudWrenchRequest request, String responseText) {
        if (executor == null) {
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(200);
            // One thread parses tasks in submission order, and up to 200 may wait. When the queue
            // is full, the oldest waiting task is dropped and its request gets no callback.
            executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        executor.execute(new ProcessTask(request, responseText, handler));
    }


    private static class ProcessTask implements Runnable {
        private CloudWrenchRequest request;
        private String response;
        private Handler handler;
        /**
         * Carries the parse failure to the main thread.
         */
        private Exception e;

        public ProcessTask(CloudWrenchRequest request, String response, Handler handler) {
            this.request = request;
            this.response = response;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // The result is stored on the request before posting, so callbackCompleted and the
                // group can read it on the main thread.
                request.resultObject = request.parseResponse(response);
                handler.obtainMessage(0, this).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;
                handler.obtainMessage(1, this).sendToTarget();
            }
        }
    }
}
