/*
 * Loads one splash ad for an ad space and hands it to NativeSplashAdView for rendering. Callers
 * set the optional title, description, container and test parameters before loadAds. That method
 * builds the request and runs the request callbacks on AsyncExecutor. There the ad is rendered and
 * the load is reported as success with the ad key or as failure. The loader also acts as the
 * view's ad listener and load callback, passing show, close and click events on to loaderListener.
 */
package com.ak.torch.core.loader.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.AppUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.bean.AdConfig;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public final class RenderSplashViewAdLoaderImpl implements TorchRenderSplashAdLoader,
        AdRequestCallback, SplashLoadCallback, TorchAdViewListener {
    /**
     * Title, description and container are copied into the request config and passed to
     * NativeSplashAdView.
     */
    private String title;
    private String desc;
    private ViewGroup adViewGroup;
    private TorchAdSpace adSpace;
    /**
     * Test parameters are used only when loadAds builds the request; zero or null means not set.
     */
    private int testAdNum;
    private int testAdType;
    private String testAdSize;
    private Activity activity;
    private WeakReference<Activity> activityRef;
    TorchAdViewLoaderListener loaderListener;

    public RenderSplashViewAdLoaderImpl(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener loaderListener) {
        this.activity = activity;
        this.loaderListener = loaderListener;
        this.adSpace = adSpace;
    }

    @Override
    public void loadAds() {
        com.ak.torch.base.bean.AdRequest adRequest = new com.ak.torch.base.bean.AdRequest(3);
        adRequest.setAdSpace(adSpace);
        adRequest.setMode(6);
        // An empty title falls back to the host app's name, and the loader keeps it for later
        // loads.
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(AppContext.getContext().getPackageName());
        }
        adRequest.setConfig(new AdConfig().setTitle(title).setDesc(desc).setAdViewGroup(adViewGroup));
        AdRequest request = new AdRequest(adRequest, activity, loaderListener) {
            @Override
            public void onSuccess(final Result result) {
                if (loaderListener != null) {
                    AsyncExecutor.execute(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Rendering runs inside the async task, so a render failure is
                            // reported through the same failure path as a request error.
                            boolean hasInflate = tryRenderNativeAd((TorchNativeSplashAd) result.data);
                            if (hasInflate) {
                                loaderListener.onAdLoadSuccess(((TorchNativeSplashAd) result.data).getKey());
                            } else {
                                // This resolves to the anonymous request's onFailure, which
                                // reports the error to loaderListener on another async task.
                                onFailure(11040004, "splash render content img is null");
                            }
                            return null;
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int errorId, final String recommend) {
                if (loaderListener != null) {
                    AsyncExecutor.execute(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            loaderListener.onAdLoadFailed(errorId, recommend);
                            return null;
                        }
                    });
                }
            }
        };
        request.setAdNum(testAdNum).setAdType(testAdType).setAdSize(testAdSize).load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setTestAdNum(int testAdNum) {
        this.testAdNum = testAdNum;
    }

    @Override
    public void setTestAdType(int adType) {
        testAdType = adType;
    }

    @Override
    public void setTestAdSize(String size) {
        this.testAdSize = size;
    }

    @Override
    public TorchRenderSplashAdLoader setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public TorchRenderSplashAdLoader setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    @Override
    public TorchRenderSplashAdLoader setAdViewGroup(ViewGroup adViewGroup) {
        this.adViewGroup = adViewGroup;
        return this;
    }

    @Override
    public void onSuccess(Result result) {

    }

    @Override
    public void onFailure(int errorId, String recommend) {

    }

    @Override
    public void onRenderFinished() {
        // Only logs the event; the ad is reported loaded by onSuccess, not here.
        ErrorLogger.log("TorchRenderSplashViewAdLoaderImpl render splash finish");
    }

    /**
     * View events from NativeSplashAdView are passed straight to the caller's loader listener.
     */
    @Override
    public void onAdShow() {
        loaderListener.onAdShow();
    }

    @Override
    public void onAdClose() {
        loaderListener.onAdClose();
    }

    @Override
    public void onAdClick() {
        loaderListener.onAdClick();
    }

    /**
     * Returns true when the ad is considered rendered: template types 9, 4 and 6 succeed at once
     * without creating a view here. Other ads need a video or a non-empty content image before
     * NativeSplashAdView is created. Any exception thrown while checking or creating the view is
     * logged, and the method returns false.
     */
    public boolean tryRenderNativeAd(TorchNativeSplashAd ad) {
        int templateType = ad.getINativeAdapter().getTkBean().getTemplateType();
        if (templateType == 9 || templateType == 4 || templateType == 6) {
            return true;
        }

        try {
            boolean hasVideo = ad.hasVideo();
            boolean hasImage = !TextUtils.isEmpty(ad.getContentImg());
            if (!hasVideo && !hasImage) {
                return false;
            }
            activityRef = new WeakReference<Activity>(activity);
            // This loader is passed as both the ad listener and the render callback; the view adds
            // itself to the layout, so the reference is not kept.
            new NativeSplashAdView(activityRef, adViewGroup, ad, title, desc, this, this);
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e.getMessage());
        }
        return false;
    }
}
