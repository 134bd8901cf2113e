/*
 * Defines the shared base for runners that request ads for the group of spaces at one position.
 * Each runner holds its candidate spaces, its position index, an error log for the current run and
 * the AdRequestConfig that receives its outcome. start must run before any results are reported,
 * because it installs that callback and clears the log.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.strategy.Strategy.Space;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.strategy.runner.StrategyRunner;

import java.util.ArrayList;

public abstract class BaseStrategy<T> implements StrategyRunner<T> {
    /**
     * Inner (non-static) result pairing an ad with the cpm price it was offered at; the price-only
     * constructor leaves ad null.
     */
    public final class Result {
        public T ad;
        public int cpm;

        public Result(int price, T ad) {
            this.cpm = price;
            this.ad = ad;
        }

        public Result(int price) {
            this.cpm = price;
        }
    }

    ArrayList<Space> candidates;
    StringBuilder errorLog;
    AdRequestConfig listener;
    /**
     * Set by start; never cleared here.
     */
    boolean isRunning;
    int position;

    BaseStrategy(@NonNull ArrayList<Space> spaces, int position) {
        this.candidates = spaces;
        this.position = position;
    }

    /**
     * 标记为运行中，重置错误信息并保存结果回调
     */
    public void start(@NonNull AdRequest request, @NonNull AdRequestConfig listener, @Nullable Activity context, @Nullable TorchVideoOption videoOption, TorchAdViewListener adViewListener) {
        isRunning = true;
        errorLog = new StringBuilder();
        this.listener = listener;
    }
}
