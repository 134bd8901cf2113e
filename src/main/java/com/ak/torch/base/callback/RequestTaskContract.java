package com.ak.torch.base.callback;

import com.ak.base.http.RequestProperty;

/**
 * One ad request as RequestHandler runs it: the HTTP request, its method (1 POST, 2 GET) and the
 * parser of the answer.
 */
public interface RequestTaskContract {
    RequestProperty createRequest();

    int getRequestType();

    RequestResult parseResponse(byte[] response);

    String getUrl();
}
