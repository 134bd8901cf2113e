/*
 * Loads CSJ feed ads for the slot's platform space and hands them to SdkAds.deliver with one
 * material per ad; failures go straight to listener.onFailure with the SDK's code and message.
 */
package com.ak.torch.plcsjsdk.adapter.req;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.comm.sdk.SdkAds;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.plcsjsdk.CSJConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed ads of the CSJ SDK (source type 9) for the space's code id.
 */
public final class CSJNativeRequestAdapter implements RenderSplashAd {
    private final AdRequest adSlot;
    private final AdRequestCallback<List<TorchNativeAd>> listener;

    public CSJNativeRequestAdapter(AdRequest adSlot, AdRequestCallback listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    @Override
    public void request() {
        Strategy.Space space = adSlot.getPlSpace();
        // The space's appKey is used only if CSJConfig still has to start the SDK; spaceId is the
        // code id asked for, and the ad count comes from adSlot.limitAdCount(100).
        CSJConfig.getAdNative(space.appKey).loadFeedAd(space.spaceId, adSlot.limitAdCount(100), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Built in the ads' order, so the i-th material describes the i-th ad when both
                // lists reach deliver; an empty ads list gives an empty material list.
                List<MaterialInfo> materials = new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    materials.add(SdkAds.material(adSlot, "穿山甲", ad.getTitle(), ad.getDescription(), ad.getImageUrl(), ad.getImageWidth(), ad.getImageHeight(), ad.getIconUrl()));
                }
                SdkAds.deliver(adSlot, ads, materials, listener);
            }
        });
    }
}
