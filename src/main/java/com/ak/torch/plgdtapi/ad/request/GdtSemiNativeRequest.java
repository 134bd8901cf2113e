/*
 * Semi-native ads of the GDT API platform; request() runs a SemiNativeAdRequest twin, which
 * receives the caller's activity, slot, callback and video option.
 */
package com.ak.torch.plgdtapi.ad.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.SemiNativeAdRequest;

public final class GdtSemiNativeRequest extends GdtApiRequest {

    public GdtSemiNativeRequest(Activity activity, AdRequest adSlot, AdRequestCallback listener, TorchVideoOption videoOption) {
        super(new SemiNativeAdRequest(activity, adSlot, listener, videoOption, 0, 0, ""));
    }
}
