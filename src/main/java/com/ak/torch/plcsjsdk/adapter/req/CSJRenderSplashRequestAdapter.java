/*
 * Render splash of the CSJ SDK: request() loads a splash for posId, hooks the ad's show, click and
 * time-over events to the SdkSplashRequest callbacks, and puts the ad's view into getContainer().
 * Load errors go to onFailed with the SDK's code and message.
 */
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;
import android.view.ViewGroup;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.comm.sdk.SdkSplashRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plcsjsdk.CSJConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public final class CSJRenderSplashRequestAdapter extends SdkSplashRequest {

    public CSJRenderSplashRequestAdapter(AdRequest adSlot, Activity activity, String posId, AdRequestCallback listener, TorchAdViewListener viewListener) {
        super(adSlot, activity, posId, listener, viewListener);
    }

    @Override
    public void request() {
        // posId from the constructor is the requested position; the space's appKey matters only if
        // CSJConfig must start the SDK.
        CSJConfig.getAdNative(adSlot.getPlSpace().appKey).loadSplashAd(posId, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                onFailed(code, message);
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        onShow();
                    }

                    @Override
                    public void onAdClicked() {
                        onClick();
                    }

                    @Override
                    public void onAdTimeOver() {
                        // The splash view is taken out of the container before onClose is
                        // reported, undoing the addView below.
                        getContainer().removeView(ad.getSplashView());
                        onClose();
                    }
                });
                // Fills the container in both directions.
                getContainer().addView(ad.getSplashView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }
}
