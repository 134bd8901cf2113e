package com.ak.torch.bridge;

import com.ak.torch.plopposdk.OppoConfig;

import java.util.concurrent.Callable;

/**
 * AdLoadBridge submits this to AsyncExecutor for code 102013. call always returns null.
 */
final class OppoInitTask implements Callable<Object> {
    private String appKey;

    OppoInitTask(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public final Object call() {
        OppoConfig.init(appKey);
        return null;
    }
}
