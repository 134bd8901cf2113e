/*
 * Express ads of the CSJ SDK, with the feed request from CSJNativeRequestAdapter supplied to
 * SdkWrapRequest through nativeRequest.
 */
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.sdk.SdkWrapRequest;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import java.util.List;

public final class CSJExpressRequestAdapter extends SdkWrapRequest {

    public CSJExpressRequestAdapter(Activity activity, AdRequest adSlot, AdRequestCallback listener) {
        // Unlike the semi-native variant, no video option is given and the last flag is true.
        super(activity, adSlot, listener, null, true);
    }

    @Override
    protected RenderSplashAd nativeRequest(AdRequest adSlot, AdRequestCallback<List<TorchNativeAd>> listener) {
        return new CSJNativeRequestAdapter(adSlot, listener);
    }
}
