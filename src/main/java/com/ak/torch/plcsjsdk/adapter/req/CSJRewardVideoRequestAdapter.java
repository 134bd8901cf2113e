/*
 * Reward video of the CSJ SDK. request() loads the ad for the space's id, keeps it in rewardVideo,
 * maps its show, completion, reward and close events to the SdkRewardAd notifications, and reports
 * onVideoLoaded; the cached event and load errors are reported too. showVideo later plays the
 * stored ad.
 */
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.sdk.SdkRewardAd;
import com.ak.torch.core.loader.view.reward.RewardVideoAdWrapper;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plcsjsdk.CSJConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public final class CSJRewardVideoRequestAdapter extends SdkRewardAd {
    /**
     * Null until onRewardVideoAdLoad runs, so showVideo may only be called after a successful
     * load.
     */
    private TTRewardVideoAd rewardVideo;

    public CSJRewardVideoRequestAdapter(AdRequest adBean, Activity activity, AdRequestCallback<RewardVideoAdWrapper> loaderListener) {
        super(adBean, activity, loaderListener);
    }

    @Override
    public void request() {
        CSJConfig.getAdNative(adBean.getPlSpace().appKey).loadRewardVideoAd(adBean.getPlSpace().spaceId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onLoadFailed(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideo = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Showing counts both as the ad shown and as the video started, reported
                        // in that order.
                        notifyShown();
                        notifyVideoStart();
                    }

                    @Override
                    public void onVideoComplete() {
                        notifyVideoComplete();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        // A false verification is dropped: no reward notification, and nothing
                        // else is reported.
                        if (rewardVerify) {
                            notifyReward();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        notifyClosed();
                    }
                });
                // Reported only after the interaction listener is in place.
                onVideoLoaded();
            }

            @Override
            public void onRewardVideoCached() {
                notifyCached();
            }
        });
    }

    @Override
    protected void showVideo(Activity activity) {
        rewardVideo.showRewardVideoAd(activity);
    }
}
