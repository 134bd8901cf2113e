/*
 * Maps HttpListener callbacks onto the onRequest* names: success, status error and exception
 * forward their arguments, with the HttpTask passed as a BaseRequest.
 */
package com.ak.base.net;

import com.ak.base.http.HttpListener;
import com.ak.base.http.HttpTask;

/**
 * HttpListener under the names the strategy requester implements.
 */
public interface RequestListener extends HttpListener {
    void onRequestSuccess(int statusCode, byte[] data);

    void onRequestFailed(BaseRequest request, int code);

    void onRequestException(BaseRequest request, Throwable throwable, String errMsg);

    /**
     * None of the defaults here call this.
     */
    void onRequestCanceled(BaseRequest request);

    @Override
    default void onSuccess(int responseCode, byte[] response) {
        onRequestSuccess(responseCode, response);
    }

    @Override
    default void onStatusError(HttpTask task, int stateCode) {
        onRequestFailed(task, stateCode);
    }

    @Override
    default void onException(HttpTask task, Throwable exception, String extra) {
        onRequestException(task, exception, extra);
    }

    /**
     * Left empty, so an implementer of this interface gets no start callback.
     */
    @Override
    default void onStart(HttpTask task) {
    }
}
