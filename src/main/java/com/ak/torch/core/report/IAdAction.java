package com.ak.torch.core.report;

import com.ak.base.http.HttpResponse;

/**
 * Outcome of one ReportClient send.
 */
public interface IAdAction {
    void onSuccess(IParser parser, HttpResponse response);

    /**
     * error is the HTTP status, or -1 when the request could not be made.
     */
    void onFailure(int error);
}
