package com.ak.torch.common.presenter;

/**
 * 广告事件监听器
 */
public interface TorchEventListener<AD> {
    /**
     * 广告显示(曝光)回调
     *
     * @param AD 广告对象
     */
    void onAdShow(AD AD);

    /**
     * 广告点击回调
     *
     * @param AD 广告对象
     */
    void onAdClick(AD AD);

    /**
     * 广告创意内容点击回调
     *
     * @param AD 广告对象
     */
    void onAdCreativeClick(AD AD);

}
