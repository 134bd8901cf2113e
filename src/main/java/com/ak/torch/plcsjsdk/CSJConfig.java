package com.ak.torch.plcsjsdk;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Start-up of the CSJ SDK (source type 9).
 */
public final class CSJConfig {

    private CSJConfig() {
    }

    public static void initSDK(String appKey) {
        TTAdManager.init(AppContext.get(), appKey);
        ErrorLogger.info("CSJ sdk init: " + appKey);
    }

    /**
     * The SDK's loader; a request arriving before start-up (code 102013) starts the SDK with the
     * space's app id.
     */
    public static TTAdNative getAdNative(String appKey) {
        if (TTAdManager.getInstance() == null) {
            initSDK(appKey);
        }
        return TTAdManager.getInstance().createAdNative(AppContext.get());
    }
}
