/*
 * Render splash of the GDT SDK: request() creates a SplashAD on the activity and container with
 * the space's appKey and posId, and its present, click, dismiss and no-ad events become onShow,
 * onClick, onClose and onFailed.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.comm.sdk.SdkSplashRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

public final class GdtSdkRenderSplashRequestAdapter extends SdkSplashRequest {

    public GdtSdkRenderSplashRequestAdapter(AdRequest adSlot, Activity activity, String posId, AdRequestCallback listener, TorchAdViewListener viewListener) {
        super(adSlot, activity, posId, listener, viewListener);
    }

    @Override
    public void request() {
        // No load call follows; the request is this construction alone, and the instance is not
        // kept.
        new SplashAD(activityRef.get(), getContainer(), adSlot.getPlSpace().appKey, posId, new SplashAD.SplashADListener() {
            @Override
            public void onADPresent() {
                onShow();
            }

            @Override
            public void onADClicked() {
                onClick();
            }

            @Override
            public void onADDismissed() {
                onClose();
            }

            @Override
            public void onNoAD(AdError error) {
                onFailed(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }
}
