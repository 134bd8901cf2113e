package com.ak.torch.core.strategy;

import com.ak.torch.base.bean.AdRequestData;
import com.ak.torch.core.factory.AdFactory;

/**
 * Starts the partner SDKs (code 102013) of the platforms named by the cached strategies.
 */
public final class StrategyRefresher {
    public static void refresh() {
        for (AdRequestData platform : new StrategyChannelProvider().getSupportedPlatforms()) {
            AdFactory.getInstance().invoke(102013, platform.getPlId(), platform.getAppKey());
        }
    }
}
