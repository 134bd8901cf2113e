package com.ak.base.http;

/**
 * A POST whose body is sent gzipped.
 */
public class CompressedHttpTask extends HttpPostTask {
    public CompressedHttpTask(RequestProperty request) {
        super(request);
    }
}
