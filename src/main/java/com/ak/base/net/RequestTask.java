package com.ak.base.net;

import com.ak.base.http.HttpTask;

/**
 * The task RequestManager runs; its listener is a RequestListener.
 */
public class RequestTask extends HttpTask {
    public RequestTask(HttpRequest request) {
        super(request);
    }
}
