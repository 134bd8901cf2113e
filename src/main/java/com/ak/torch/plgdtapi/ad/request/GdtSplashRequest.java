/*
 * Splash of the GDT API platform, requested through the SizedSplashRequest twin that request()
 * runs.
 */
package com.ak.torch.plgdtapi.ad.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.SizedSplashRequest;

public final class GdtSplashRequest extends GdtApiRequest {

    public GdtSplashRequest(AdRequest adSlot, AdRequestCallback listener) {
        super(new SizedSplashRequest(adSlot, listener, 0, 0, ""));
    }
}
