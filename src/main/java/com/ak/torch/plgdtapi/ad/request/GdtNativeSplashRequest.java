package com.ak.torch.plgdtapi.ad.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.adapter.SplashRequestAdapter;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.NativeSplashRequest;

/**
 * Text splash of the GDT API platform; the rendered kind (1) is not offered, so the ad type is 0.
 */
public final class GdtNativeSplashRequest extends GdtApiRequest implements SplashRequestAdapter {

    public GdtNativeSplashRequest(AdRequest adSlot, AdRequestCallback listener) {
        super(new NativeSplashRequest(adSlot, 0, listener, 0, 0, ""));
    }
}
