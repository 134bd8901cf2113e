/*
 * Express ads of the GDT SDK, with GdtSdkNativeRequestAdapter supplying the native request to
 * SdkWrapRequest through nativeRequest.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.sdk.SdkWrapRequest;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import java.util.List;

public final class GDTSdkExpressRequestAdapter extends SdkWrapRequest {

    public GDTSdkExpressRequestAdapter(Activity activity, AdRequest adSlot, AdRequestCallback listener) {
        // No video option and a true last flag, where the semi-native variant passes the caller's
        // option and false.
        super(activity, adSlot, listener, null, true);
    }

    @Override
    protected RenderSplashAd nativeRequest(AdRequest adSlot, AdRequestCallback<List<TorchNativeAd>> listener) {
        return new GdtSdkNativeRequestAdapter(adSlot, listener);
    }
}
