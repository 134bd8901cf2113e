/*
 * A DownloadCallback whose proceed() calls onConfirmed, the one method implementers supply.
 */
package com.ak.torch.core.launch;

public interface ActionConfirmCallback extends DownloadCallback {
    void onConfirmed();

    @Override
    default void proceed() {
        onConfirmed();
    }
}
