package com.ak.torch.base.download;

import java.io.File;

/**
 * Result of one FileDownloader download. FileDownloader reports under the onDownload* names,
 * which are the same events as onSuccess/onFailure.
 */
public interface DownloadListener2 {
    void onSuccess(String key, File file);

    void onFailure(String key, String msg);

    default void onDownloadComplete(String key, File file) {
        onSuccess(key, file);
    }

    default void onDownloadFailed(String key, String msg) {
        onFailure(key, msg);
    }
}
