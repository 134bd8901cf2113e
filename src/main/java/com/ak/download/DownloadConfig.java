package com.ak.download;

/**
 * Settings of the download library; DownloadSettings.init sets them before the database opens.
 */
public final class DownloadConfig {
    /**
     * File name of the download task database under the storage root's torch/db/.
     */
    public static String DB_NAME = "AKTorchDownload.db";
}
