/*
 * Adds to IAdLoader a single setter for the video option, which returns the loader so calls can
 * chain.
 */
package com.ak.torch.core.loader.semi;

import com.ak.torch.core.loader.IAdLoader;
import com.ak.torch.core.loader.TorchVideoOption;

/**
 * Semi-native ad loader.
 */
public interface TorchSemiNativeAdLoader extends IAdLoader {

    TorchSemiNativeAdLoader setVideoOption(TorchVideoOption videoOption);
}
