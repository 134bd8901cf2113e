package com.ak.torch.core.strategy.runner;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.strategy.AdRequestConfig;

/**
 * Runs the spaces of one strategy position and reports through the AdRequestConfig.
 */
public interface StrategyRunner<T> {
    void start(AdRequest request, AdRequestConfig resultListener, Activity activity, TorchVideoOption videoOption,
               TorchAdViewListener listener);

    /**
     * Called on timeout: deliver what the started requests have so far.
     */
    void getResult();
}
