/*
 * Starts the OPPO SDK with the application context and given id, then logs it;
 * OppoSplashRequestAdapter calls it while the SDK has no app id.
 */
package com.ak.torch.plopposdk;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.oppo.mobad.api.MobAdManager;

/**
 * Start-up of the OPPO SDK (source type 4).
 */
public final class OppoConfig {

    private OppoConfig() {
    }

    public static void init(String appKey) {
        MobAdManager.getInstance().init(AppContext.get(), appKey);
        ErrorLogger.info("OPPO sdk init: " + appKey);
    }
}
