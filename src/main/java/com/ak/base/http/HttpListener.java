package com.ak.base.http;

/**
 * Callbacks of an HttpTask, on the worker thread: onStart, then exactly one of the others.
 */
public interface HttpListener {
    void onSuccess(int responseCode, byte[] response);

    void onStatusError(HttpTask task, int stateCode);

    void onException(HttpTask task, Throwable exception, String extra);

    void onStart(HttpTask task);
}
