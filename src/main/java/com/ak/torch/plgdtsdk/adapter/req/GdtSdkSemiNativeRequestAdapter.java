/*
 * Semi-native ads of the GDT SDK: SdkWrapRequest runs the native request that nativeRequest builds
 * from GdtSdkNativeRequestAdapter.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.sdk.SdkWrapRequest;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import java.util.List;

public final class GdtSdkSemiNativeRequestAdapter extends SdkWrapRequest {

    public GdtSdkSemiNativeRequestAdapter(Activity activity, AdRequest adSlot, AdRequestCallback listener, TorchVideoOption videoOption) {
        // The caller's video option is passed on with a false last flag, where the express variant
        // passes no option and true.
        super(activity, adSlot, listener, videoOption, false);
    }

    @Override
    protected RenderSplashAd nativeRequest(AdRequest adSlot, AdRequestCallback<List<TorchNativeAd>> listener) {
        return new GdtSdkNativeRequestAdapter(adSlot, listener);
    }
}
