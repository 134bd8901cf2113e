/*
 * Adapts an HttpTask, a Runnable, into a Callable returning null through Executors.callable, so
 * AsyncExecutor can run it.
 */
package com.ak.base.http;

import com.ak.concurrent.executor.AsyncExecutor;

import java.util.concurrent.Executors;

/**
 * Runs HttpTasks on AsyncExecutor's worker threads.
 */
public final class HttpExecutor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(HttpTask task) {
        AsyncExecutor.execute(Executors.callable(task));
    }
}
