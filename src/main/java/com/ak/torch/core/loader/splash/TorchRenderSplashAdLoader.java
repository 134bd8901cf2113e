/*
 * Splash ad loader contract that adds chainable setters for a title, a description and the
 * container ViewGroup to IAdLoader.
 */
package com.ak.torch.core.loader.splash;

import android.view.ViewGroup;

import com.ak.torch.core.loader.IAdLoader;

public interface TorchRenderSplashAdLoader extends IAdLoader {

    TorchRenderSplashAdLoader setTitle(String title);

    TorchRenderSplashAdLoader setDesc(String desc);

    TorchRenderSplashAdLoader setAdViewGroup(ViewGroup viewGroup);
}
