/*
 * Keeps no state: execute hands each HttpTask to HttpExecutor.getInstance(), and the task's run()
 * sends the request and calls its listener.
 */
package com.ak.base.net;

import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpTask;

/**
 * Runs HttpTasks in the background.
 */
public final class NetManager {
    private static final NetManager INSTANCE = new NetManager();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public void execute(HttpTask task) {
        HttpExecutor.getInstance().execute(task);
    }
}
