/*
 * Declares a rewarded video ad that reports readiness, can be shown, takes a reward listener and
 * exposes its adapter, key and space ids.
 */
package com.ak.torch.base.adapter;

import com.ak.torch.base.listener.TorchAdRewardListener;

/**
 * 激励视频接口
 */
public interface RewardAd {

    void show();

    boolean isReady();

    String getKey();

    void setRewardAdListener(TorchAdRewardListener adRewardListener);

    int getZjs();

    AdAdapter getAdapter();

    String getAdSourceSpaceId();

    String getTorchAdSpaceId();
}
