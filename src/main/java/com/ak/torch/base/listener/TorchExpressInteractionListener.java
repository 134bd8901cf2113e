package com.ak.torch.base.listener;

import android.view.View;

/**
 * 广告交互状态的监听器
 */

public interface TorchExpressInteractionListener<T> {

    /**
     * 渲染成功的回调
     */
    void onAdRenderSuccess(T ad, View view);

    /**
     * 渲染失败的回调
     */
    void onAdRenderFailed(int code, String msg);

    /**
     * 广告展示
     */
    void onAdShow(T ad);


    /**
     * 广告点击
     */
    void onAdClick(T ad);

    /**
     * 广告关闭
     */
    void onAdClose(T ad);
}
