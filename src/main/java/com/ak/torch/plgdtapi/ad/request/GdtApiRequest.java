package com.ak.torch.plgdtapi.ad.request;

import com.ak.torch.core.request.RenderSplashAd;

/**
 * A GDT API request runs its own-network twin: the ads come over plain HTTP in the same format,
 * and AdRequestParams sends a request of source type 2 to GlobalConfig.gdtApiUrl.
 */
abstract class GdtApiRequest implements RenderSplashAd {
    private final RenderSplashAd twin;

    GdtApiRequest(RenderSplashAd twin) {
        this.twin = twin;
    }

    @Override
    public final void request() {
        twin.request();
    }
}
