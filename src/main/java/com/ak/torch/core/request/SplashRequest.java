package com.ak.torch.core.request;

import com.ak.torch.core.request2.RenderSplashAd;

/**
 * A splash ad request; started by request().
 */
public interface SplashRequest extends RenderSplashAd {
}
