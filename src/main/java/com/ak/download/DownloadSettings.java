package com.ak.download;

/**
 * Start-up settings of the download library.
 */
public final class DownloadSettings {
    /**
     * Observer type of AdCacheManager for task status events (DownloadEvent).
     */
    public static final int TYPE_STATUS = 1;

    /**
     * Names the task database; name is the library's tag and is not stored.
     */
    public static void init(String dbName, String name) {
        DownloadConfig.DB_NAME = dbName;
    }
}
