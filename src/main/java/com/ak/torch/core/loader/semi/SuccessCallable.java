/*
 * Delivers the loaded ad list to the loader's listener when run. It reads the listener at call
 * time, does nothing when the listener is null, and passes the list on as received.
 */
package com.ak.torch.core.loader.semi;

import java.util.List;
import java.util.concurrent.Callable;

final class SuccessCallable implements Callable {
    private SemiNativeAdLoaderImpl owner;
    private List results;

    SuccessCallable(SemiNativeAdLoaderImpl owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public Object call() {
        if (owner.listener != null) {
            owner.listener.onAdLoadSuccess(results);
        }
        return null;
    }
}
