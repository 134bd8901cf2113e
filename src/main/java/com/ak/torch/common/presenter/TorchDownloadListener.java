package com.ak.torch.common.presenter;

/**
 * APP分发类广告下载监听器
 */
public interface TorchDownloadListener<AD> {
    /**
     * 下载开始
     *
     * @param AD 广告对象
     */
    void onDownloadStart(AD AD);

    /**
     * 下载进度更新
     *
     * @param AD       广告对象
     * @param progress progress
     */
    void onDownloadProgress(AD AD, int progress);

    /**
     * 下载完毕（不代表安装完毕）
     *
     * @param AD 广告对象
     */
    void onDownloadCompleted(AD AD);

    /**
     * 下载失败
     *
     * @param AD 广告对象
     */
    void onDownloadFailed(AD AD);

    /**
     * 下载取消
     *
     * @param AD 广告对象
     */
    void onDownloadCanceled(AD AD);

    /**
     * 下载暂停
     *
     * @param AD 广告对象
     */
    void onDownloadPaused(AD AD);

    /**
     * 下载继续
     *
     * @param AD 广告对象
     */
    void onDownloadContinued(AD AD);

    /**
     * 安装完毕
     *
     * @param AD          广告对象
     * @param packageName packageName
     */
    void onInstallCompleted(AD AD, String packageName);
}
