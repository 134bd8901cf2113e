/*
 * Ties a request description to the context a DistributionStrategy needs, and lets subclasses
 * receive the outcome by implementing AdRequestCallback. Each constructor creates its own strategy
 * and stores only the context it is given. The chained setters record count, type and size, and
 * load() passes all of these, with this object as the callback, to the strategy. An atomic flag
 * lets callers mark the request as no longer usable.
 */
package com.ak.torch.core.request;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.strategy.DistributionStrategy;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdRequest<T> implements AdRequestCallback<T> {

    private com.ak.torch.base.bean.AdRequest info;

    private DistributionStrategy<T> requester;
    private int adNum, adType;

    private String adSize;

    private TorchVideoOption option;

    private Activity activity;
    /**
     * Held weakly; load() passes null when no listener was given or the referent has already been
     * collected.
     */
    private WeakReference<TorchAdViewListener> listener;
    //无应用上下文入参
    public AdRequest(com.ak.torch.base.bean.AdRequest info) {
        this.info = info;
        requester = new DistributionStrategy<>();
    }

    //video 专用入参
    public AdRequest(com.ak.torch.base.bean.AdRequest info, Activity activity, TorchVideoOption option) {
        this.option = option;
        this.activity = activity;
        this.info = info;
        requester = new DistributionStrategy<>();
    }


    ///有应用上下文入参 ，无视频规格
    public AdRequest(com.ak.torch.base.bean.AdRequest info, Activity activity) {
        this.activity = activity;
        this.info = info;
        requester = new DistributionStrategy<>();
    }

    ///有应用上下文入参 ，无视频规格
    public AdRequest(com.ak.torch.base.bean.AdRequest info, Activity activity, TorchAdViewListener listener) {
        this.activity = activity;
        this.info = info;
        requester = new DistributionStrategy<>();
        this.listener = new WeakReference<>(listener);
    }

    public final com.ak.torch.base.bean.AdRequest getInfo() {
        return info;
    }


    /**
     * Returns the raw AdRequest type so chained calls lose the generic parameter; values must be
     * set before load(), which reads them at call time.
     */
    public final AdRequest setAdNum(final int adNum) {
        this.adNum = adNum;
        return this;
    }

    public final AdRequest setAdType(final int adType) {
        this.adType = adType;
        return this;
    }

    public final AdRequest setAdSize(final String adSize) {
        this.adSize = adSize;
        return this;
    }

    public final void load() {
        // Every field is read when load() runs, so setters called between construction and load()
        // take effect.
        requester.request(info, activity, option, this, listener == null ? null : listener.get(), adNum, adType, adSize);
    }

    /**
     * Starts true; compareAndSet only moves it from true to false, so once unavailable it stays so
     * and repeated marking has no effect.
     */
    private AtomicBoolean available = new AtomicBoolean(true);

    public final boolean isAvailable() {
        return available.get();
    }

    public final void markUnavailable() {
        available.compareAndSet(true, false);
    }

}
