/*
 * Presents a semi-native ad as an express ad. The caller sets an interaction listener, then render
 * builds a TorchNativeRootView holding an ExpressAdView sized from ExpressAdSize, renders the
 * semi-native ad into it, and reports success to the listener and to the native ad's adapter.
 * getAdView returns null until that task has assigned rootView. Tracking data and space ids come
 * from the wrapped native and semi-native ads.
 */
package com.ak.torch.plak.express;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.utils.ThreadUtils;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.view.express.ExpressAdView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public final class ExpressAdWrapper implements TorchExpressAd {
    /**
     * A weak reference keeps the wrapper from holding the Activity alive. get() can return null
     * once the activity has been collected.
     */
    WeakReference<Activity> activityRef;
    TorchNativeRootView rootView;
    TorchExpressInteractionListener interactionListener;
    TorchSemiNativeAd semiNativeAd;
    TorchNativeAd nativeAd;
    ExpressAdSize adSize;

    public ExpressAdWrapper(WeakReference<Activity> activity, TorchSemiNativeAd ad, TorchNativeAd nativeAd, ExpressAdSize adSize) {
        this.semiNativeAd = ad;
        this.nativeAd = nativeAd;
        this.activityRef = activity;
        this.adSize = adSize;
    }

    @Override
    public View getAdView() {
        return rootView;
    }

    @Override
    public void render() {
        // All view construction happens inside the task given to ThreadUtils.runOnUiThread, and
        // rootView is assigned only there.
        ThreadUtils.runOnUiThread(new Callable() {
            @Override
            public Object call() throws Exception {
                rootView = new TorchNativeRootView(activityRef.get());
                ExpressAdView adView = new ExpressAdView(activityRef.get());
                // setAdInteractionListener must be called before render, because the listener is
                // used here and again for the success callback.
                adView.setInteractionListener(interactionListener);
                adView.setExpressAd(ExpressAdWrapper.this);
                ViewGroup.LayoutParams layoutParams;
                // A height of 0 dp means wrap content. For a 360x0 dp size, the width is the pixel
                // value and the height is WRAP_CONTENT; otherwise both dimensions use pixel
                // values.
                if (adSize.getHeightDp() == 0) {
                    layoutParams = new ViewGroup.LayoutParams(adSize.getWidthPx(), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams = new ViewGroup.LayoutParams(adSize.getWidthPx(), adSize.getHeightPx());
                }
                rootView.addView(adView, layoutParams);
                adView.render(activityRef.get(), semiNativeAd);
                // Success is reported once render returns, with the same rootView that getAdView
                // will return.
                interactionListener.onAdRenderSuccess(ExpressAdWrapper.this, rootView);
                nativeAd.getINativeAdapter().onAdRenderSuccess(rootView, 141, 0);
                return null;
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener) {
        this.interactionListener = listener;
    }

    @Override
    public AdItem getTk() {
        return nativeAd.getINativeAdapter().getTkBean();
    }

    @Override
    public int getZjs() {
        return semiNativeAd.getZjs();
    }

    @Override
    public String getAdSourceSpaceId() {
        return nativeAd.getAdSourceSpaceId();
    }

    @Override
    public String getTorchAdSpaceId() {
        return nativeAd.getTorchAdSpaceId();
    }
}
