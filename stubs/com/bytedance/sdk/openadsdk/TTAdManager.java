// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTAdManager (the class ModuleManager checks
// for). The SDK is started once with an app id; before that there is no manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    private static TTAdManager instance;
    private final String appId;

    private TTAdManager(String appId) {
        this.appId = appId;
    }

    public static synchronized void init(Context context, String appId) {
        instance = new TTAdManager(appId);
    }

    public static synchronized TTAdManager getInstance() {
        return instance;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, appId);
    }
}
