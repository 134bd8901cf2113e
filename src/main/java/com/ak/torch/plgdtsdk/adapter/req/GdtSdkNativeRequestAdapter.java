/*
 * Loads GDT SDK native ads for the slot's platform space and hands them to SdkAds.deliver with one
 * material per ad; onNoAD goes to listener.onFailure with the error's code and message. Each
 * request() call builds a new NativeAD, so no SDK object is kept between calls.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import com.ak.base.app.AppContext;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.comm.sdk.SdkAds;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads of the GDT SDK (source type 6) for the space's app id and position id.
 */
public final class GdtSdkNativeRequestAdapter implements RenderSplashAd {
    private final AdRequest adSlot;
    private final AdRequestCallback<List<TorchNativeAd>> listener;

    public GdtSdkNativeRequestAdapter(AdRequest adSlot, AdRequestCallback listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    @Override
    public void request() {
        Strategy.Space space = adSlot.getPlSpace();
        // The space's appKey and spaceId serve as the app id and position id; loadAD at the end
        // starts the load with the count from adSlot.limitAdCount(100).
        new NativeAD(AppContext.get(), space.appKey, space.spaceId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> ads) {
                // Same order as the ads, so material i describes ad i in deliver.
                List<MaterialInfo> materials = new ArrayList<>();
                for (NativeADDataRef ad : ads) {
                    materials.add(SdkAds.material(adSlot, "广点通", ad.getTitle(), ad.getDesc(), ad.getImgUrl(), ad.getPictureWidth(), ad.getPictureHeight(), ad.getIconUrl()));
                }
                SdkAds.deliver(adSlot, ads, materials, listener);
            }

            @Override
            public void onNoAD(AdError error) {
                listener.onFailure(error.getErrorCode(), error.getErrorMsg());
            }
        }).loadAD(adSlot.limitAdCount(100));
    }
}
