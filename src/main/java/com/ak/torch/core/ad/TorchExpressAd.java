package com.ak.torch.core.ad;

import android.view.View;

import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.listener.TorchExpressInteractionListener;

/**
 * Description：
 * 模板广告接口
 */
public interface TorchExpressAd {

    /**
     * 模板广告的view
     */
    View getAdView();

    /**
     * native的模板渲染，不需要开发者自己去关心渲染中的样式
     */
    void render();

    /**
     * native广告的防误点协议
     */
    int getZjs();

    /**
     * tk信息
     */
    AdItem getTk();

    /**
     * 模板广告的单独销毁
     */
    void destroy();


    /**
     * 渠道广告位id
     */
    String getAdSourceSpaceId();

    /**
     * 万花筒广告位Id
     */
    String getTorchAdSpaceId();

    /**
     * 设置交互监听
     */
    void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> adInteractionListener);

}
