/*
 * Same shape as DownloadPromptListener: proceed() forwards to onConfirm, the one method
 * implementers provide.
 */
package com.ak.torch.core.launch;

public interface LaunchCallback extends DownloadCallback {
    void onConfirm();

    @Override
    default void proceed() {
        onConfirm();
    }
}
