package com.ak.base.http;

import com.ak.base.net.HttpRequest;
import com.ak.base.net.NetTask;

/**
 * Sends one HttpRequest and reports to its listener: onStart, then onSuccess for a 2xx status,
 * onStatusError for any other status, or onException when the request cannot be sent.
 */
public class HttpTask implements NetTask, Runnable {
    private final HttpRequest request;
    private HttpListener listener;

    public HttpTask(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart(this);
        HttpResponse response;
        try {
            response = request.send(this instanceof CompressedHttpTask);
        } catch (Throwable e) {
            listener.onException(this, e, e.toString());
            return;
        }
        if (response.code >= 200 && response.code < 300) {
            listener.onSuccess(response.code, response.body);
        } else {
            listener.onStatusError(this, response.code);
        }
    }
}
