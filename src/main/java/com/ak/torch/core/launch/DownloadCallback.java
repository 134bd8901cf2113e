package com.ak.torch.core.launch;

/**
 * Called when the download may go ahead (confirmed, or no prompt was needed).
 */
public interface DownloadCallback {
    void proceed();
}
