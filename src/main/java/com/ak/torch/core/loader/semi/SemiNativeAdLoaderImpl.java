/*
 * Loads semi-native ads for one ad space. loadAds builds an AdLoadTask from the space, the
 * activity, the current video option and the test settings, then runs its load through
 * AsyncExecutor.runTask. Results return through SuccessCallable or FailureCallable, both
 * dispatched by AsyncExecutor.runCallback to the listener. The test and video-option setters only
 * affect the next loadAds call.
 */
package com.ak.torch.core.loader.semi;

import android.app.Activity;

import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdLoadTask;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

public final class SemiNativeAdLoaderImpl implements TorchSemiNativeAdLoader {
    /**
     * Package-private so SuccessCallable and FailureCallable can read it.
     */
    TorchAdLoaderListener<List<TorchSemiNativeAd>> listener;
    private AdLoadTask adTask;
    private TorchAdSpace adSpace;
    private WeakReference<Activity> activityRef;
    private TorchVideoOption videoOption;
    private String testAdSize;
    private int testAdNum;
    private int testAdType;

    public SemiNativeAdLoaderImpl(Activity context, TorchAdLoaderListener<List<TorchSemiNativeAd>> listener, TorchAdSpace adSpace) {
        this.activityRef = new WeakReference<>(context);
        this.listener = listener;
        this.adSpace = adSpace;
    }

    @Override
    public final void loadAds() {
        // A missing space is reported through the same failure path as load errors, with a fixed
        // code and message, and no task is created.
        if (adSpace == null) {
            notifyFailed(11000016, "请添加广告位ID");
            return;
        }
        adTask = new AdLoadTask<List<TorchSemiNativeAd>>(
                new AdRequest(3)
                        .setAdSpace(adSpace)
                        .setMode(11),
                activityRef.get(),
                videoOption) {
            @Override
            public void onSuccess(AdRequestCallback.Result<List<TorchSemiNativeAd>> result) {
                AsyncExecutor.runCallback(new SuccessCallable(SemiNativeAdLoaderImpl.this, result.data));
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailed(code, msg);
            }
        }.setAdNum(testAdNum).setAdType(testAdType).setAdSize(testAdSize);
        // load is handed to AsyncExecutor.runTask instead of being called on the caller's thread,
        // with this call's task, since a later loadAds replaces the field.
        final AdLoadTask task = adTask;
        AsyncExecutor.runTask(new Callable() {
            @Override
            public Object call() {
                task.load();
                return null;
            }
        });
    }

    /**
     * Only clears the activity reference; the listener is kept, and a task already submitted is
     * not cancelled.
     */
    @Override
    public final void destroy() {
        activityRef.clear();
    }

    @Override
    public final void setTestAdNum(int num) {
        this.testAdNum = num;
    }

    @Override
    public final void setTestAdType(int adType) {
        this.testAdType = adType;
    }

    @Override
    public final void setTestAdSize(String adSize) {
        this.testAdSize = adSize;
    }

    final void notifyFailed(int code, String msg) {
        AsyncExecutor.runCallback(new FailureCallable(this, code, msg));
    }

    @Override
    public final TorchSemiNativeAdLoader setVideoOption(TorchVideoOption videoOption) {
        this.videoOption = videoOption;
        return this;
    }
}
