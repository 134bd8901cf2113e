package com.ak.torch.plopposdk.adapter.req;

import android.app.Activity;
import android.text.TextUtils;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.comm.sdk.SdkSplashRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plopposdk.OppoConfig;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.SplashAd;

/**
 * Render splash of the OPPO SDK; the position id is the space's id. The SDK is started with the
 * app id only (the app key is not used by it).
 */
public final class OppoSplashRequestAdapter extends SdkSplashRequest {
    private final String appId;

    public OppoSplashRequestAdapter(AdRequest adSlot, Activity activity, String appId, String appKey, AdRequestCallback listener, TorchAdViewListener viewListener) {
        super(adSlot, activity, null, listener, viewListener);
        this.appId = TextUtils.isEmpty(appId) ? adSlot.getPlSpace().appKey : appId;
    }

    @Override
    public void request() {
        // A request arriving before start-up (code 102013) starts the SDK itself.
        if (TextUtils.isEmpty(MobAdManager.getInstance().getAppId())) {
            OppoConfig.init(appId);
        }
        new SplashAd(activityRef.get(), posId, getContainer(), new SplashAd.ISplashAdListener() {
            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onAdClick() {
                onClick();
            }

            @Override
            public void onAdDismissed() {
                onClose();
            }

            @Override
            public void onAdFailed(int code, String message) {
                onFailed(code, message);
            }
        });
    }
}
