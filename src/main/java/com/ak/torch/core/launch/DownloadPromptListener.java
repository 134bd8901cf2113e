/*
 * A DownloadCallback whose proceed() forwards to onConfirm, so implementers write only onConfirm.
 */
package com.ak.torch.core.launch;

public interface DownloadPromptListener extends DownloadCallback {
    void onConfirm();

    @Override
    default void proceed() {
        onConfirm();
    }
}
