/*
 * Base for log uploaders: init builds the HTTP executor from a request and starts one worker
 * thread, getData queues tasks to run on it in order, and shutdown stops it. init must run before
 * the other two, because executor is null until then.
 */
package com.easefun.polyvsdk.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志上传的基类：主线程中的请求交给工作线程执行
 */
public class LogStoreBase {
    protected PolyvELogStore.HttpExecutor netUtils;
    private ExecutorService executor;

    protected void init(PolyvELogStore.HttpExecutor.HttpRequest request) {
        netUtils = PolyvELogStore.HttpExecutor.create(request);
        executor = Executors.newSingleThreadExecutor();
    }

    protected void getData(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * @param now true为不等待其他任务立即停止
     */
    protected void shutdown(boolean now) {
        if (now) {
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
    }
}
