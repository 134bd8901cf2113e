package com.ak.torch.videoplayer;

/**
 * Keys and prefixes the video player reads from an ad's content.
 */
public final class VideoKeys {
    public static final String VIDEO_URL = "video";
    public static final String FILE_PREFIX = "file://";
}
