/*
 * Reward video of the GDT SDK: request() creates a RewardVideoAD for the space, stores it and
 * loads it, and the SDK's load, cache, show, completion, reward, close and error events become the
 * SdkRewardAd calls; showVideo plays the stored ad.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.sdk.SdkRewardAd;
import com.ak.torch.core.loader.view.reward.RewardVideoAdWrapper;
import com.ak.torch.core.request.AdRequestCallback;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;

public final class GdtSdkRewardVideoRequestAdapter extends SdkRewardAd {
    private RewardVideoAD rewardVideo;

    public GdtSdkRewardVideoRequestAdapter(AdRequest adBean, Activity activity, AdRequestCallback<RewardVideoAdWrapper> loaderListener) {
        super(adBean, activity, loaderListener);
    }

    @Override
    public void request() {
        // Stored before loadAD, so the field is set as soon as request() returns; before any
        // request() it is null.
        rewardVideo = new RewardVideoAD(activityRef.get(), adBean.getPlSpace().appKey, adBean.getPlSpace().spaceId, new RewardVideoAD.RewardVideoADListener() {
            @Override
            public void onADLoad() {
                onVideoLoaded();
            }

            @Override
            public void onVideoCached() {
                notifyCached();
            }

            @Override
            public void onADShow() {
                // Shown first, then video started, as in the CSJ adapter.
                notifyShown();
                notifyVideoStart();
            }

            @Override
            public void onVideoComplete() {
                notifyVideoComplete();
            }

            @Override
            public void onReward() {
                notifyReward();
            }

            @Override
            public void onADClose() {
                notifyClosed();
            }

            @Override
            public void onError(AdError error) {
                onLoadFailed(error.getErrorCode(), error.getErrorMsg());
            }
        });
        rewardVideo.loadAD();
    }

    @Override
    protected void showVideo(Activity activity) {
        // The activity argument is unused; the ad was created with activityRef's activity.
        rewardVideo.showAD();
    }
}
