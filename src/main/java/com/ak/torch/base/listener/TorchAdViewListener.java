/*
 * Callbacks for an ad view that is shown, clicked and closed.
 */
package com.ak.torch.base.listener;

public interface TorchAdViewListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();
}
