/*
 * Builds the list of platforms this channel supports from the placement items of the TorchStrategy
 * loaded when the provider is created. Each entry's key is the platform id and its value supplies
 * the app key. Id 4 is kept only when the device brand matches, id 9 is always kept, and every
 * other id is dropped. A null item map yields an empty list.
 */
package com.ak.torch.core.strategy;

import com.ak.base.utils.CommonUtils;
import com.ak.torch.base.bean.AdRequestData;
import com.ak.torch.core.provider.PlatformProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StrategyChannelProvider implements PlatformProvider {
  private TorchStrategy channelCache = TorchStrategy.load();

  private static AdRequestData newPlatform(String appKey, int plId) {
    AdRequestData platform = new AdRequestData();
    platform.setAppKey(appKey);
    platform.setPlatformId(plId);
    return platform;
  }

  @Override public List<AdRequestData> getSupportedPlatforms() {
    List<AdRequestData> list = new ArrayList<>();
    Map<Integer, TorchStrategy.PlacementItem> placementItems = this.channelCache.getItems();
    if (placementItems != null) {
      for (Map.Entry<Integer, TorchStrategy.PlacementItem> entry : placementItems.entrySet()) {
        int plid = entry.getKey();
        String key = entry.getValue().appKey;
        switch (plid) {
          case 4:  // OPPO
            if (CommonUtils.getBrand().equalsIgnoreCase("OPPO")) {
              list.add(newPlatform(key, plid));
            }
            break;
          case 9:
            list.add(newPlatform(key, plid));
            break;
        }
      }
    }
    return list;
  }
}
