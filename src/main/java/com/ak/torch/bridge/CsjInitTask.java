/*
 * Callable that AdLoadBridge submits to AsyncExecutor; call passes the stored key to
 * CSJConfig.initSDK and returns null.
 */
package com.ak.torch.bridge;

import com.ak.torch.plcsjsdk.CSJConfig;

import java.util.concurrent.Callable;

final class CsjInitTask implements Callable<Object> {
    private String appKey;

    CsjInitTask(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public final Object call() {
        CSJConfig.initSDK(appKey);
        return null;
    }
}
