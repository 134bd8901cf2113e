package com.ak.torch.videoplayer;

import com.ak.torch.base.adapter.AdAdapter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapters of video ads by ad key, so the player bridge can find the ad to play.
 */
public final class VideoRegistry {
    private static final ConcurrentHashMap<String, AdAdapter> adapters = new ConcurrentHashMap<>();

    public static void register(String key, AdAdapter adapter) {
        adapters.put(key, adapter);
    }

    public static AdAdapter get(String key) {
        return adapters.get(key);
    }
}
