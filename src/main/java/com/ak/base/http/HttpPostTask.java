package com.ak.base.http;

/**
 * Sends its request as a POST.
 */
public class HttpPostTask extends HttpTask {
    public HttpPostTask(RequestProperty request) {
        super(request);
        request.setRequestMethod(1);
    }
}
