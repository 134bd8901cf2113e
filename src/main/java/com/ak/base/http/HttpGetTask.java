package com.ak.base.http;

/**
 * Sends its request as a GET.
 */
public class HttpGetTask extends HttpTask {
    public HttpGetTask(RequestProperty request) {
        super(request);
        request.setRequestMethod(2);
    }
}
