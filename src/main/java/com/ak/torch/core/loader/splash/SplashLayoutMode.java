package com.ak.torch.core.loader.splash;

/**
 * Layout of the splash view being built: 1 large image, 2 video, 3 template.
 */
final class SplashLayoutMode {

    static int mode;

    private SplashLayoutMode() {
    }
}
