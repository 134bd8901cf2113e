package com.ak.torch.core.ad;

import com.ak.torch.base.listener.TorchAdRewardListener;

/**
 * Description：TorchRewardVideoAd
 * 激励视频广告相关接口
 */
public interface TorchRewardVideoAd {

    /**
     * 激励视频播放完成回调
     * 因各家广告平台视频缓存策略原因，可能会重复回调该接口
     * 开发者请自行处理：只给予一次奖励的逻辑
     */
    void setRewardAdListener(TorchAdRewardListener adRewardListener);

    /**
     * 激励视频广告是否准备就绪
     */
    boolean isReady();

    /**
     * 激励视频展示（播放）
     */
    void show();

    /**
     * 渠道广告位id
     */
    String getAdSourceSpaceId();

    /**
     * 万花筒广告位Id
     */
    String getTorchAdSpaceId();


    /**
     * 廣告請求唯一Id，用于上报
     *
     * @return KEY
     */
    String getKey();
}
