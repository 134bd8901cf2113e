/*
 * Adds one call to IAdLoader: setting the screen orientation for reward video.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.torch.core.loader.IAdLoader;

/**
 * Reward video ad loader.
 */
public interface TorchRewardVideoAdLoader extends IAdLoader {

    void setScreenOrientation(int orientation);
}
