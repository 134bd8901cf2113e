package com.ak.torch.core.profile;

import com.ak.torch.base.config.GlobalConfig;

import org.json.JSONObject;

/**
 * Puts each configured strategy of GlobalConfig.adConfigArray into GlobalConfig.adConfigCache
 * under its space id ("agspaceid", the key the strategy request names the space by).
 */
public final class ProfileConfigTask {
    public static void schedule() {
        if (GlobalConfig.adConfigArray == null) {
            return;
        }
        for (int i = 0; i < GlobalConfig.adConfigArray.length(); i++) {
            JSONObject config = GlobalConfig.adConfigArray.optJSONObject(i);
            if (config != null) {
                GlobalConfig.adConfigCache.put(config.optString("agspaceid"), config);
            }
        }
    }
}
