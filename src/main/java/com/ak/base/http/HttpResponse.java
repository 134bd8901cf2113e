package com.ak.base.http;

/**
 * The status code of an answer and its body (null unless the status is 2xx).
 */
public class HttpResponse {
    public final int code;
    public final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
