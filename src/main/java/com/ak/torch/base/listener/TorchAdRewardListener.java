package com.ak.torch.base.listener;

/**
 * 激励视频广告回调
 */

public interface TorchAdRewardListener {

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告点击
     */
    void onAdClick();

    /**
     * 视频播放完毕
     */
    void onVideoComplete();

    /**
     * 视频广告被关闭
     */
    void onAdClose();

    /**
     * 获得奖励
     */
    void onReward();
}
