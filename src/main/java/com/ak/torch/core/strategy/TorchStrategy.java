/*
 * Gathers the platforms named by the cached strategy files into a map from platform id to app key.
 * load() lists the directory that holds the tc con file, parses each file there as JSON and reads
 * every entry of its "spaces" array. getItems() returns that same map, not a copy.
 */
package com.ak.torch.core.strategy;

import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.PathConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platforms of the cached strategies (the .con files StrategyRequester writes), by platform
 * id with their app key.
 */
public final class TorchStrategy {
    public static class PlacementItem {
        public String appKey;
    }

    private final Map<Integer, PlacementItem> items = new HashMap<>();

    public static TorchStrategy load() {
        TorchStrategy strategy = new TorchStrategy();
        // Every file in that directory is read, not only the tc con file itself; when the
        // directory is missing, listFiles gives null and the map stays empty.
        File[] files = new File(PathConfig.getTcConFile()).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                // An unreadable or malformed file is skipped.
                try {
                    JSONArray spaces = new JSONObject(FileUtils.readFile(file)).getJSONArray("spaces");
                    for (int i = 0; i < spaces.length(); i++) {
                        PlacementItem item = new PlacementItem();
                        item.appKey = spaces.getJSONObject(i).getString("appkey");
                        // The map is keyed by pl_id, so a later space or file with the same
                        // platform id replaces the earlier app key. An entry missing appkey or
                        // pl_id throws: the rest of that file is skipped, and the entries read
                        // before it stay.
                        strategy.items.put(spaces.getJSONObject(i).getInt("pl_id"), item);
                    }
                } catch (Exception e) {
                    ErrorLogger.warn(e);
                }
            }
        }
        return strategy;
    }

    public Map<Integer, PlacementItem> getItems() {
        return items;
    }
}
