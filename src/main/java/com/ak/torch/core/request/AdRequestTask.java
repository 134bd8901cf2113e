/*
 * Wraps a core AdRequest built at construction and relays its outcomes. The anonymous subclass
 * forwards onSuccess and onFailure to this task, which implements AdRequestCallback, so subclasses
 * receive results by overriding those two methods. The setters, load, the availability checks and
 * getInfo all delegate to that inner request.
 */
package com.ak.torch.core.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.loader.TorchVideoOption;

/**
 * One ad request as the loaders hold it. The work is done by an AdRequest that hands its
 * results to this task's onSuccess and onFailure; the setters return this task for chaining.
 */
public abstract class AdRequestTask<T> implements AdRequestCallback<T> {

    /**
     * Named by its full path because the imported AdRequest is the bean describing the slot, not
     * this request class.
     */
    private final com.ak.torch.core.request.AdRequest<T> request;

    public AdRequestTask(AdRequest info) {
        // The activity and the video option both default to null.
        this(info, null, null);
    }

    public AdRequestTask(AdRequest info, Activity activity) {
        this(info, activity, null);
    }

    protected AdRequestTask(AdRequest info, Activity activity, TorchVideoOption option) {
        // Built once per task, so every later call to load() acts on this same request object.
        request = new com.ak.torch.core.request.AdRequest<T>(info, activity, option) {
            @Override
            public void onSuccess(Result<T> result) {
                AdRequestTask.this.onSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                AdRequestTask.this.onFailure(errCode, errMsg);
            }
        };
    }

    public final AdRequest getInfo() {
        return request.getInfo();
    }

    public AdRequestTask<T> setAdNum(int adNum) {
        request.setAdNum(adNum);
        return this;
    }

    public AdRequestTask<T> setAdType(int adType) {
        request.setAdType(adType);
        return this;
    }

    public AdRequestTask<T> setAdSize(String adSize) {
        request.setAdSize(adSize);
        return this;
    }

    public final void load() {
        request.load();
    }

    public final boolean isAvailable() {
        return request.isAvailable();
    }

    public final void markUnavailable() {
        request.markUnavailable();
    }
}
