package com.ak.base.net;

/**
 * A running request, as handed back to an OnRequestListener.
 */
public interface NetTask extends BaseRequest {
}
