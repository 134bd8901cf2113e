package com.ak.torch.core.request;


/**
 * A splash ad request; started by request().
 */
public interface SplashRequest extends RenderSplashAd {
}
