/*
 * Splash variant of the native ad that adds brand-ad queries, a skip-click listener and a video
 * listener on top of TorchNativeAd. Brand data is read only when the adapter is a LinkedAdAdapter;
 * otherwise isLinked returns false and getLinkedImage returns an empty string. setVideoListener
 * adapts the adapter's OnVideoCallback events into TorchVideoListener calls that pass this ad.
 */
package com.ak.torch.core.ad;

import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.adapter.LinkedAdAdapter;
import com.ak.torch.base.listener.OnSkipClickListener;
import com.ak.torch.base.listener.OnVideoCallback;
import com.ak.torch.common.presenter.TorchVideoListener;

/**
 * Description:开屏广告
 */
public class TorchNativeSplashAd extends TorchNativeAd {

    public TorchNativeSplashAd(AdAdapter nativeAdapter) {
        super(nativeAdapter);
    }

    /**
     * 是否为品牌广告
     */
    public boolean isLinked() {
        // Both conditions must hold: the adapter must be a LinkedAdAdapter, and that adapter must
        // report itself as linked.
        return mNativeAdapter instanceof LinkedAdAdapter && ((LinkedAdAdapter) mNativeAdapter).isLinked();
    }

    /**
     * 获取品牌广告图片
     */
    public String getLinkedImage() {
        return mNativeAdapter instanceof LinkedAdAdapter ? ((LinkedAdAdapter) mNativeAdapter).getLinkedImage() : "";
    }

    /**
     * 广告跳过按钮点击
     */
    public void setOnSkipClickListener(OnSkipClickListener splashOnSkipClickListener) {
        // A null listener is ignored, so this call cannot clear one already registered.
        if (splashOnSkipClickListener != null)
            mNativeAdapter.setOnSkipClickListener(splashOnSkipClickListener);
    }

    /**
     * A null listener is ignored. The callback drops its progress and duration values, reports
     * buffer-ready as onVideoLoad, and does not forward the stop event.
     */
    public void setVideoListener(TorchVideoListener<TorchNativeSplashAd> videoListener) {
        if (videoListener != null)
            mNativeAdapter.setVideoListener(new OnVideoCallback() {
                @Override
                public void onVideoPlayed() {
                    videoListener.onVideoStart(TorchNativeSplashAd.this);
                }

                @Override
                public void onVideoPaused(int playProgress) {
                    videoListener.onVideoPaused(TorchNativeSplashAd.this);
                }

                @Override
                public void onVideoContinue(int playProgress) {
                    videoListener.onVideoContinue(TorchNativeSplashAd.this);
                }

                @Override
                public void onVideoStopped(int playProgress) {

                }

                @Override
                public void onVideoCompleted() {
                    videoListener.onVideoCompleted(TorchNativeSplashAd.this);
                }

                @Override
                public void onBufferReady(int duration) {
                    videoListener.onVideoLoad(TorchNativeSplashAd.this);
                }
            });
    }

}
