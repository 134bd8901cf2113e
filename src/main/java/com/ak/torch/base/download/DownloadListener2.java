package com.ak.torch.base.download;

import java.io.File;

/**
 * Result of one FileDownloader download.
 */
public interface DownloadListener2 {
    void onSuccess(String key, File file);

    void onFailure(String key, String msg);
}
