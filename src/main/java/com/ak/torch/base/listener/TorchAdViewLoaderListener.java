package com.ak.torch.base.listener;

/**
 * View listener of a render splash that is also told the load result.
 */
public interface TorchAdViewLoaderListener extends TorchAdViewListener {
    void onAdLoadSuccess(String adKey);

    void onAdLoadFailed(int code, String msg);
}
