/*
 * Delivers a load failure to the loader's listener when run. SemiNativeAdLoaderImpl.notifyFailed
 * passes it to AsyncExecutor.runCallback, and it reads the listener at call time, skipping
 * delivery when that is null.
 */
package com.ak.torch.core.loader.semi;

import java.util.concurrent.Callable;

final class FailureCallable implements Callable {
    private SemiNativeAdLoaderImpl owner;
    private int code;
    private String msg;

    FailureCallable(SemiNativeAdLoaderImpl owner, int code, String msg) {
        this.owner = owner;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public Object call() {
        if (owner.listener != null) {
            owner.listener.onAdLoadFailed(code, msg);
        }
        return null;
    }
}
