package com.ak.torch.comm.sdk;

import android.app.Activity;

import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.adapter.RewardAd;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.core.loader.view.reward.BaseRewardAd;
import com.ak.torch.core.loader.view.reward.RewardVideoAdWrapper;
import com.ak.torch.core.request.AdRequestCallback;

/**
 * Reward video played by a partner SDK; the partner's events go to BaseRewardAd's notify methods,
 * which report them through the tracking adapter built from the request.
 */
public abstract class SdkRewardAd extends BaseRewardAd {

    protected SdkRewardAd(AdRequest adBean, Activity activity, AdRequestCallback<RewardVideoAdWrapper> loaderListener) {
        super(adBean, activity, loaderListener);
    }

    /**
     * Shows the loaded partner video.
     */
    protected abstract void showVideo(Activity activity);

    @Override
    protected final boolean buildDefNativeAdapter() {
        return true;
    }

    @Override
    public final boolean isReadyImpl() {
        return cached && !shown;
    }

    /**
     * The partner has loaded its video.
     */
    protected final void onVideoLoaded() {
        onNativeAdLoaded(new RewardAd() {
            @Override
            public void show() {
                if (isReadyImpl()) {
                    showVideo(activityRef.get());
                }
            }

            @Override
            public boolean isReady() {
                return isReadyImpl();
            }

            @Override
            public String getKey() {
                return adKey;
            }

            @Override
            public void setRewardAdListener(TorchAdRewardListener listener) {
                rewardListener = listener;
            }

            @Override
            public int getZjs() {
                // no real-time price: the space's configured one applies
                return -1;
            }

            @Override
            public AdAdapter getAdapter() {
                return nativeAdapter;
            }

            @Override
            public String getAdSourceSpaceId() {
                return adBean.getPlSpace().spaceId;
            }

            @Override
            public String getTorchAdSpaceId() {
                return adBean.getAdSpaceId();
            }
        });
        notifyLoaded();
    }
}
