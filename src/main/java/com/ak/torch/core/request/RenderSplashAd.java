package com.ak.torch.core.request;

/**
 * A built ad request that is started by request().
 */
public interface RenderSplashAd {

    void request();
}
