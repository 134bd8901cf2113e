/*
 * Load result callback: the ads of type T, or an error code and message.
 */
package com.ak.torch.base.listener;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String msg);
}
