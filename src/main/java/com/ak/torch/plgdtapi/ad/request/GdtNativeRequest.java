/*
 * Native ads of the GDT API platform, loaded by the NativeAdRequest that request() delegates to.
 */
package com.ak.torch.plgdtapi.ad.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.NativeAdRequest;

public final class GdtNativeRequest extends GdtApiRequest {

    public GdtNativeRequest(AdRequest adSlot, AdRequestCallback listener) {
        super(new NativeAdRequest(adSlot, listener, 0, 0, ""));
    }
}
