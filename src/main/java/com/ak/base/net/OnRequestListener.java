/*
 * Lets a listener written with NetTask names take HttpTask callbacks: the status-error, exception
 * and start defaults forward to onFailed, onException(NetTask) and onStart(NetTask).
 */
package com.ak.base.net;

import com.ak.base.http.HttpListener;
import com.ak.base.http.HttpTask;

/**
 * HttpListener under the names the core update task implements.
 */
public interface OnRequestListener extends HttpListener {
    void onFailed(NetTask task, int errorCode);

    void onException(NetTask task, Throwable throwable, String message);

    void onStart(NetTask task);

    @Override
    default void onStatusError(HttpTask task, int stateCode) {
        onFailed(task, stateCode);
    }

    @Override
    default void onException(HttpTask task, Throwable exception, String extra) {
        // The cast picks the NetTask overload; without it, the call would resolve back to this
        // method and recurse.
        onException((NetTask) task, exception, extra);
    }

    @Override
    default void onStart(HttpTask task) {
        onStart((NetTask) task);
    }
}
