/*
 * Builds a PlayerProxy for full-screen playback of a cached ad found by key. The adapter must come
 * from VideoRegistry with a non-empty video URL. A URL starting with VideoKeys.FILE_PREFIX must
 * name an existing file, and ResponseCache must hold the bean for the same key. The first failed
 * check logs and returns null, and any Throwable inside is logged and also yields null.
 */
package com.ak.torch.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ak.base.log.Logger;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.videoplayer.PlayerProxy;
import com.ak.torch.videoplayer.VideoRegistry;
import com.ak.torch.videoplayer.VideoKeys;

import java.io.File;
import java.net.URI;

/**
 * 功能：全屏播放器实现
 */

public class VideoPlayerBridge implements BridgeObject {
    private static volatile VideoPlayerBridge instance;

    private VideoPlayerBridge() {
    }

    public static VideoPlayerBridge getInstance() {
        if (null == instance) {
            synchronized (VideoPlayerBridge.class) {
                if (null == instance) {
                    instance = new VideoPlayerBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(int code, Object... objects) {
        // These reads happen before the switch and outside the try. Every call, whatever its code,
        // therefore needs a String at index 1 and a non-null Boolean at index 2, or it throws to
        // the caller.
        String key = (String) objects[1];
        boolean isAutoPlay = (boolean) objects[2];
        switch (code) {
            case 103004:
                try {
                    // The key must be present in both VideoRegistry and ResponseCache. If
                    // either is missing, the method logs and returns null.
                    AdAdapter adAdapter = VideoRegistry.get(key);
                    if (null == adAdapter) {
                        Logger.log("the key:" + key + " no ad cache");
                        return null;
                    }

                    String videoUrl = adAdapter.getContent().optString(VideoKeys.VIDEO_URL, "");
                    if (TextUtils.isEmpty(videoUrl)) {
                        Logger.log("the key:" + key + " no video");
                        return null;
                    }
                    // Only URLs starting with VideoKeys.FILE_PREFIX are checked on disk; other
                    // URLs pass unchecked. A string that URI.create rejects throws here and is
                    // caught below.
                    if (videoUrl.startsWith(VideoKeys.FILE_PREFIX) && !new File(URI.create(videoUrl)).exists()) {
                        Logger.log("the key:" + key + "no video file\n" + videoUrl);
                        return null;
                    }
                    AdBase adBase = ResponseCache.get(key);
                    if (null == adBase) {
                        Logger.log("the key:" + key + " no bean cache");
                        return null;
                    }
                    // The Activity is read from index 0 only at this point, after every check has
                    // passed.
                    return new PlayerProxy((Activity) objects[0], adAdapter, isAutoPlay, adBase.getAdData().getExpressSize());
                } catch (Throwable throwable) {
                    Logger.log("the key:" + key + " exception\n" + Log.getStackTraceString(throwable));
                }
                break;
            default:
                break;
        }
        return null;
    }
}
