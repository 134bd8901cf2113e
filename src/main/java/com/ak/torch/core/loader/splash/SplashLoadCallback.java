package com.ak.torch.core.loader.splash;

/**
 * Told when a splash view has finished rendering.
 */
public interface SplashLoadCallback {

    void onRenderFinished();
}
