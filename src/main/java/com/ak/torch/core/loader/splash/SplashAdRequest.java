/*
 * Network request task for one splash load that turns the request's success or failure into the
 * loader's single outcome. Both callbacks stop the loader's timeout timer. They then claim the
 * request id through tryMarkLoaded together with the task's own availability flag before reporting
 * cost and posting the listener call.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequestTask;

final class SplashAdRequest extends AdRequestTask<TorchNativeSplashAd> {
    /**
     * Used to reach the loader's timer, flag map, cost reporting and listener.
     */
    final NativeSplashAdLoaderImpl loader;

    SplashAdRequest(NativeSplashAdLoaderImpl loader, com.ak.torch.base.bean.AdRequest request) {
        super(request);
        this.loader = loader;
    }

    @Override
    public void onSuccess(final AdRequestCallback.Result<TorchNativeSplashAd> result) {
        ErrorLogger.debug("TorchNativeSplashAdLoaderImpl onRequestSuccess " + result);

        //取消超时等待
        if (loader.timeoutTimer != null) {
            loader.timeoutTimer.cancel();
            // purge clears cancelled tasks from the queue, and nulling the field lets the other
            // callback and destroy skip it.
            loader.timeoutTimer.purge();
            loader.timeoutTimer = null;
        }
        // tryMarkLoaded runs first, so the flag is claimed even when the task is no longer
        // available; if the timeout has already won, the whole branch is skipped.
        if (loader.tryMarkLoaded(getInfo().getRequestId()) && isAvailable()) {
            markUnavailable();

            //保证是在第一次有效回调后执行
            loader.reportCost(true, result.data.getINativeAdapter().getTkBean());
            AppContext.post(new Runnable() {
                // The listener receives result.data taken from this captured result.
                AdRequestCallback.Result<TorchNativeSplashAd> resultRef = result;

                @Override
                public void run() {
                    if (loader.listener != null) {
                        loader.listener.onAdLoadSuccess(resultRef.data);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(final int errorCode, final String msg) {
        ErrorLogger.debug("TorchNativeSplashAdLoaderImpl onRequestFailed " + errorCode);
        //取消超时等待
        if (loader.timeoutTimer != null) {
            loader.timeoutTimer.cancel();
            loader.timeoutTimer.purge();
            loader.timeoutTimer = null;
        }

        // Availability is checked before the flag here, the reverse of onSuccess, so an
        // unavailable task leaves the flag for the timeout to claim.
        if (isAvailable()) {
            ErrorLogger.debug("TorchNativeSplashAdLoaderImpl onRequestFailed canCalled ");
            markUnavailable();
            if (loader.tryMarkLoaded(getInfo().getRequestId())) {
                loader.reportCost(false, null);

                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked at run time so destroy suppresses the call.
                        if (loader.listener != null) {
                            loader.listener.onAdLoadFailed(errorCode, msg);
                        }
                    }
                });
            }
        }
    }

}
