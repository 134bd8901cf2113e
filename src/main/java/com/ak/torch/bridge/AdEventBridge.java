package com.ak.torch.bridge;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.loader.view.reward.RewardVideoActivity;
import com.ak.torch.landingpage.LandingPageBridge;
import com.ak.torch.landingpage.LandingPageClient;

/**
 * 功能：广告事件相关（页面桥接、宿主 WebView 的落地页处理）
 */
public class AdEventBridge implements BridgeObject {
    private static volatile AdEventBridge instance;

    private AdEventBridge() {
    }

    public static AdEventBridge getInstance() {
        if (null == instance) {
            synchronized (AdEventBridge.class) {
                if (null == instance) {
                    instance = new AdEventBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(int code, Object... objects) {
        switch (code) {
            case 103003:
                // The key is the "type" extra TorchActivity gets: 1 landing page, 2 reward video.
                switch ((int) objects[0]) {
                    case 1:
                        return new LandingPageBridge();
                    case 2:
                        return new RewardVideoActivity();
                    default:
                        return null;
                }
            case 103005:
            case 103006:
                // Nothing in the tree says what these queries mean; Core unboxes the answer, so it is never null.
                return false;
            case 103007:
                return new LandingPageClient((String) objects[0]);
            default:
                return null;
        }
    }
}
