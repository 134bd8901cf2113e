package com.ak.torch.core.request2;

/**
 * A built ad request that is started by request().
 */
public interface RenderSplashAd {

    void request();
}
