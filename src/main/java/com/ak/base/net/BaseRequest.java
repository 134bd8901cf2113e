package com.ak.base.net;

/**
 * A running request, as handed back to a RequestListener.
 */
public interface BaseRequest {
}
