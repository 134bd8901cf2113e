package com.ak.torch.comm.sdk;

import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.core.action.DefNativeAdAdapter;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.cache.CacheKeys;
import com.ak.torch.core.request.AdRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ads of a partner SDK (GDT SDK, CSJ, OPPO) into the SDK's own ad types, as
 * NativeAdRequest does for the own network.
 */
public final class SdkAds {

    private SdkAds() {
    }

    /**
     * Tracking item of one partner ad: its plId is the request's source type and its key is built
     * from the request id and place like the own ads' keys. A partner ad has no real-time price,
     * so its bid is -1 and the space's configured one applies.
     */
    public static AdItem newItem(AdRequest adSlot, int place, MaterialInfo material) {
        return AdItem.fromAdRequest(adSlot)
                .setExtText(CacheKeys.buildKey(adSlot.getTemplateType(), adSlot.getRequestId(), place))
                .setMaterial(material)
                .setStatus(0)
                .setClickType(place)
                .setViewType(-1)
                .setExtArray(adSlot.getExtArray());
    }

    public static MaterialInfo material(AdRequest adSlot, String plName, String title, String desc, String img, int width, int height, String icon) {
        MaterialInfo material = new MaterialInfo();
        material.setTitle(title);
        material.setDesc(desc);
        material.setContentImg(img);
        material.setWidth(width);
        material.setHeight(height);
        material.setIcon(icon);
        material.setExtText(plName);
        material.setPlid(adSlot.getTemplateType());
        return material;
    }

    /**
     * Hands the loaded ads to the listener as TorchNativeAds, each carrying the partner's ad as its
     * original object; no ads is a failure (11000005), as for the own network.
     */
    public static void deliver(AdRequest adSlot, List<?> originals, List<MaterialInfo> materials, AdRequestCallback<List<TorchNativeAd>> listener) {
        if (materials.isEmpty()) {
            listener.onFailure(11000005, "no data");
            return;
        }
        List<TorchNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < materials.size(); i++) {
            TorchNativeAd ad = new TorchNativeAd(new DefNativeAdAdapter(adSlot.getPlSpace(), newItem(adSlot, i + 1, materials.get(i)), 0) {
                @Override
                public int getShowMode() {
                    // One image: the big or small template, chosen by its width as for the own ads.
                    return getImageWidth() > 200 ? 10 : 11;
                }
            });
            ad.setOriginal(originals.get(i));
            ads.add(ad);
        }
        listener.onSuccess(new AdRequestCallback.Result<>(ads));
    }
}
