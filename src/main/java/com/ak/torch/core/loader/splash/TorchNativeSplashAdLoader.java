package com.ak.torch.core.loader.splash;

import com.ak.torch.core.loader.IAdLoader;

/**
 * Native splash ad loader with a maximum wait for the ad.
 */
public interface TorchNativeSplashAdLoader extends IAdLoader {

    TorchNativeSplashAdLoader setMaxWaitTime(long maxWaitTime);
}
