package com.ak.torch.base.listener;

/**
 * Loader listener of reward videos, told also when the video is cached.
 */
public interface TorchAdRewordLoaderListener<T> extends TorchAdLoaderListener<T> {
    void onAdCached(T ad);
}
