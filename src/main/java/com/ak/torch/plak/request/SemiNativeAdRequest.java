/*
 * Loads native ads through NativeAdRequest and returns each one as a semi-native ad. Every
 * TorchNativeAd is wrapped in an ApiSemiNativeActAdapter built from the slot, the weakly held
 * Activity and the caller's video option. Results keep the order of the native list, and failures
 * pass through with their code and message.
 */
package com.ak.torch.plak.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.core.loader.TorchVideoOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 半原生
 */
public final class SemiNativeAdRequest implements RenderSplashAd {
    /**
     * Weak, so a pending request does not keep the Activity alive; every adapter built from the
     * results shares this reference.
     */
    private WeakReference<Activity> activityRef;
    private AdRequest adSlot;
    private AdRequestCallback<List<TorchSemiNativeAd>> listener;
    private TorchVideoOption videoOption;
    private int pageIndex;
    private int pageSize;
    private String posId;

    public SemiNativeAdRequest(Activity activity, AdRequest adSlot, AdRequestCallback<List<TorchSemiNativeAd>> listener, TorchVideoOption videoOption, int pageIndex, int pageSize, String posId) {
        this.activityRef = new WeakReference<>(activity);
        this.adSlot = adSlot;
        this.listener = listener;
        this.videoOption = videoOption;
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
                List<TorchSemiNativeAd> semiAdList = new ArrayList<>();
                for (int i = 0; i < nativeAdList.size(); i++) {
                    // Unlike the express path, the caller's video option is passed on to each
                    // adapter.
                    semiAdList.add(new ApiSemiNativeActAdapter(adSlot, activityRef, nativeAdList.get(i), videoOption));
                }
                listener.onSuccess(new Result<>(semiAdList));
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, pageIndex, pageSize, posId).request();
    }
}
