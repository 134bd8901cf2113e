/*
 * Turns a partner's native ad load into semi-native ads or, when express is set, express ads for
 * the caller's listener. request() starts the native request the subclass supplies. Each ad it
 * returns is wrapped in an ApiSemiNativeActAdapter, and when express is set that adapter is
 * wrapped again in an ExpressAdWrapper sized by the slot's express size. Failures pass to the
 * caller unchanged.
 */
package com.ak.torch.comm.sdk;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.plak.express.ExpressAdWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a partner's native load as semi-native or express ads, as SemiNativeAdRequest and
 * ExpressAdRequest wrap NativeAdRequest.
 */
public abstract class SdkWrapRequest implements RenderSplashAd {
    private final WeakReference<Activity> activityRef;
    private final AdRequest adSlot;
    private final AdRequestCallback listener;
    private final TorchVideoOption videoOption;
    /**
     * Fixed at construction, so every ad of this request comes back either as an express wrapper
     * or as the semi-native adapter itself, never as a mix.
     */
    private final boolean express;

    protected SdkWrapRequest(Activity activity, AdRequest adSlot, AdRequestCallback listener, TorchVideoOption videoOption, boolean express) {
        this.activityRef = new WeakReference<>(activity);
        this.adSlot = adSlot;
        this.listener = listener;
        this.videoOption = videoOption;
        this.express = express;
    }

    /**
     * The partner's native request for the slot.
     */
    protected abstract RenderSplashAd nativeRequest(AdRequest adSlot, AdRequestCallback<List<TorchNativeAd>> listener);

    @Override
    public final void request() {
        nativeRequest(adSlot, new AdRequestCallback<List<TorchNativeAd>>() {
            @Override
            public void onSuccess(Result<List<TorchNativeAd>> result) {
                List<Object> ads = new ArrayList<>();
                // The partner's order is kept, and an empty list gives an empty success rather
                // than a failure.
                for (TorchNativeAd nativeAd : result.data) {
                    ApiSemiNativeActAdapter semiAd = new ApiSemiNativeActAdapter(adSlot, activityRef, nativeAd, videoOption);
                    ads.add(express ? new ExpressAdWrapper(activityRef, semiAd, nativeAd, adSlot.getExpressSize()) : semiAd);
                }
                listener.onSuccess(new Result<>(ads));
            }

            @Override
            public void onFailure(int code, String msg) {
                // The partner's own code and message reach the caller as they are.
                listener.onFailure(code, msg);
            }
        }).request();
    }
}
