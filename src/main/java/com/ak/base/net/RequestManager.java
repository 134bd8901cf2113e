/*
 * Keeps no state: execute hands each RequestTask to HttpExecutor.getInstance(), as NetManager does
 * for HttpTasks.
 */
package com.ak.base.net;

import com.ak.base.http.HttpExecutor;

/**
 * Runs RequestTasks in the background.
 */
public final class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void execute(RequestTask task) {
        HttpExecutor.getInstance().execute(task);
    }
}
