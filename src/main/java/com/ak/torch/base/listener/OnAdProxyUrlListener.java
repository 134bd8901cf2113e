package com.ak.torch.base.listener;

/**
 * Set by the host to open landing urls itself.
 */
public interface OnAdProxyUrlListener {
    void onOpenUrl(String adId, String url);
}
