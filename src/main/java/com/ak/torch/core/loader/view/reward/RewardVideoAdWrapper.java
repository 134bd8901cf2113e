/*
 * Reward video ad object handed to developers. It forwards ad calls to the wrapped RewardAd. It
 * also stores the load outcome that BaseRewardAd writes when no loader listener is set.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.torch.base.adapter.RewardAd;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchRewardVideoAd;

/**
 * 激励视频广告对象<br/>
 */

public final class RewardVideoAdWrapper implements TorchRewardVideoAd {

    public RewardAd nativeAd;
    /**
     * Stays 0 until BaseRewardAd sets 1 after caching or 2 after a late failure, in both cases
     * only when no loader listener is present.
     */
    private int rewardState = 0;
    /**
     * Holds the failure message stored alongside reward state 2.
     */
    private String tag = "";
    /**
     * When set, BaseRewardAd sends cache and failure events here instead of recording them in
     * rewardState and tag.
     */
    private TorchAdRewordLoaderListener<TorchRewardVideoAd> loaderListener;

    public RewardVideoAdWrapper(RewardAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isReady() {
        return nativeAd.isReady();
    }

    @Override
    public final void show() {
        nativeAd.show();
    }

    @Override
    public String getKey() {
        return nativeAd.getKey();
    }

    @Override
    public void setRewardAdListener(TorchAdRewardListener rewardListener) {
        nativeAd.setRewardAdListener(rewardListener);
    }

    @Override
    public String getAdSourceSpaceId() {
        return nativeAd.getAdSourceSpaceId();
    }

    @Override
    public String getTorchAdSpaceId() {
        return nativeAd.getTorchAdSpaceId();
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public TorchAdRewordLoaderListener<TorchRewardVideoAd> getLoaderListener() {
        return loaderListener;
    }

    public void setLoaderListener(TorchAdRewordLoaderListener<TorchRewardVideoAd> loaderListener) {
        this.loaderListener = loaderListener;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
