package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.Strategy;

/**
 * Result callback of a strategy runner for one position.
 */
public interface AdRequestConfig {
    void onRequestSuccess(Strategy.Space space, BaseStrategy.Result result, int index);

    void onRequestFailed(Strategy.Space space, String error, int index);
}
