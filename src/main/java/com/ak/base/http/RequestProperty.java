package com.ak.base.http;

import com.ak.base.net.HttpRequest;

/**
 * An ad request with a ready-made byte body.
 */
public class RequestProperty extends HttpRequest {
    public RequestProperty(String url, byte[] body) {
        super(url, body);
    }
}
