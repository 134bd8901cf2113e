/*
 * Loads native ads through NativeAdRequest and hands them to the caller as express ads. request()
 * builds a NativeAdRequest from the stored slot, page and position values. On success, each native
 * ad is paired with an ApiSemiNativeActAdapter and wrapped in an ExpressAdWrapper sized by the
 * slot's express size, and the list goes to the listener in the order received. Failures pass
 * through with the same code and message.
 */
package com.ak.torch.plak.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.plak.express.ExpressAdWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 把原生广告包装成模板广告
public final class ExpressAdRequest implements RenderSplashAd {
    private AdRequest adSlot;
    private AdRequestCallback<List<TorchExpressAd>> listener;
    /**
     * Held weakly so a pending request does not keep the Activity alive; every adapter and wrapper
     * built from the results shares this same reference.
     */
    private WeakReference<Activity> activityRef;
    private int pageIndex;
    private int pageSize;
    private String posId;

    public ExpressAdRequest(Activity act, AdRequest adSlot, AdRequestCallback listener, int pageIndex, int pageSize, String posId) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.activityRef = new WeakReference<>(act);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    @Override
    public final void request() {
        new NativeAdRequest(adSlot, new AdRequestCallback<List<TorchNativeAd>>() {
            @Override
            public void onSuccess(Result<List<TorchNativeAd>> listResult) {
                List<TorchNativeAd> nativeAdList = listResult.data;
                List<TorchExpressAd> expressAdList = new ArrayList<>();
                for (int i = 0; i < nativeAdList.size(); i++) {
                    // The video option passed here is null, unlike the semi-native path, which
                    // hands on the caller's option.
                    ApiSemiNativeActAdapter adAdapter = new ApiSemiNativeActAdapter(adSlot, activityRef, nativeAdList.get(i), null);
                    expressAdList.add(new ExpressAdWrapper(activityRef, adAdapter, nativeAdList.get(i), adSlot.getExpressSize()));
                }
                listener.onSuccess(new Result<>(expressAdList));
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, pageIndex, pageSize, posId).request();
    }
}
