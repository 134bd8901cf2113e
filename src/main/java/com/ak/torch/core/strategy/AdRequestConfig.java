package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.Strategy;

/**
 * Result callback of a strategy runner for one position. The runners call a(...), which forwards
 * to onRequestSuccess / onRequestFailed.
 */
public interface AdRequestConfig {
    void onRequestSuccess(Strategy.Space space, BaseStrategy.Result result, int index);

    void onRequestFailed(Strategy.Space space, String error, int index);

    default void a(Strategy.Space space, BaseStrategy.Result result, int index) {
        onRequestSuccess(space, result, index);
    }

    default void a(Strategy.Space space, String error, int index) {
        onRequestFailed(space, error, index);
    }
}
