/*
 * Makes the video-option constructor of AdRequestTask public and narrows each setter's return type
 * to AdLoadTask, so chained calls keep this type. Each setter only forwards to the superclass and
 * returns this.
 */
package com.ak.torch.core.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.loader.TorchVideoOption;

/**
 * An AdRequestTask that carries a video option; the setters return this type for chaining.
 */
public abstract class AdLoadTask<T> extends AdRequestTask<T> {

    public AdLoadTask(AdRequest info, Activity activity, TorchVideoOption option) {
        super(info, activity, option);
    }

    @Override
    public AdLoadTask<T> setAdNum(int adNum) {
        super.setAdNum(adNum);
        return this;
    }

    @Override
    public AdLoadTask<T> setAdType(int adType) {
        super.setAdType(adType);
        return this;
    }

    @Override
    public AdLoadTask<T> setAdSize(String adSize) {
        super.setAdSize(adSize);
        return this;
    }
}
