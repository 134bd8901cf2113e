package com.ak.torch.comm.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.core.action.DefNativeAdAdapter;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import java.lang.ref.WeakReference;

/**
 * Render splash of a partner SDK: the partner draws the splash into the AdConfig's container, and
 * its show/click/dismiss are reported and passed to the TorchAdViewListener. The ad's template
 * type is the source type, so RenderSplashViewAdLoaderImpl leaves the drawing to the partner.
 */
public abstract class SdkSplashRequest implements RenderSplashAd {
    protected final AdRequest adSlot;
    protected final WeakReference<Activity> activityRef;
    protected final String posId;
    private final AdRequestCallback listener;
    private final TorchAdViewListener viewListener;
    private DefNativeAdAdapter adapter;

    protected SdkSplashRequest(AdRequest adSlot, Activity activity, String posId, AdRequestCallback listener, TorchAdViewListener viewListener) {
        this.adSlot = adSlot;
        this.activityRef = new WeakReference<>(activity);
        // Without a position id in the AdConfig the space's id is the partner's position id.
        this.posId = TextUtils.isEmpty(posId) ? adSlot.getPlSpace().spaceId : posId;
        this.listener = listener;
        this.viewListener = viewListener;
    }

    protected final ViewGroup getContainer() {
        ViewGroup container = adSlot.getConfig().getAdViewGroup();
        // Without a host container the splash covers the activity's content, as the own splash does.
        return container != null ? container : (ViewGroup) activityRef.get().findViewById(android.R.id.content);
    }

    protected final void onShow() {
        adapter = new DefNativeAdAdapter(adSlot.getPlSpace(), SdkAds.newItem(adSlot, 1, new MaterialInfo()), 0);
        listener.onSuccess(new AdRequestCallback.Result<>(new TorchNativeSplashAd(adapter)));
        adapter.onAdShowed(getContainer(), false, 0);
        viewListener.onAdShow();
    }

    protected final void onClick() {
        adapter.onAdClick(activityRef.get(), getContainer(), null, null);
        viewListener.onAdClick();
    }

    protected final void onClose() {
        adapter.onAdClosed(0);
        viewListener.onAdClose();
    }

    protected final void onFailed(int code, String msg) {
        listener.onFailure(code, msg);
    }
}
