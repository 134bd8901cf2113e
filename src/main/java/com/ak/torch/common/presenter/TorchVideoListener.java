package com.ak.torch.common.presenter;

/**
 * 广告视频监听器
 */
public interface TorchVideoListener<AD> {
    /**
     * 视频加载完毕回调
     *
     * @param AD 广告对象
     */
    void onVideoLoad(AD AD);

    /**
     * 视频错误码回调
     *
     * @param AD      广告对象
     * @param errCode errCode
     * @param extra   extra
     */
    void onVideoError(AD AD, int errCode, String extra);

    /**
     * 视频开始回调
     *
     * @param AD 广告对象
     */
    void onVideoStart(AD AD);

    /**
     * 视频暂停回调
     *
     * @param AD 广告对象
     */
    void onVideoPaused(AD AD);

    /**
     * 视频继续回调
     *
     * @param AD 广告对象
     */
    void onVideoContinue(AD AD);

    /**
     * 视频播放完成回调
     *
     * @param AD 广告对象
     */
    void onVideoCompleted(AD AD);

}
