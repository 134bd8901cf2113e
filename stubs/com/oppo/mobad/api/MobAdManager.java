// Stand-in for the OPPO ad SDK class com.oppo.mobad.api.MobAdManager (the class ModuleManager checks for):
// the SDK is started with an app id before any ad is shown.
package com.oppo.mobad.api;

import android.content.Context;

public final class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();
    private volatile String appId;

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
