/*
 * Tries the candidate spaces one at a time in list order and moves on only after the current one
 * fails. It reports the first success or, after the last failure, one combined error. The activity
 * and view listener are held through weak references. Each request first checks that the activity
 * is still present and not finishing. getResult does nothing, so there is no early cutoff.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequester;
import com.ak.torch.core.request.AdResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 顺序请求策略
 */
public final class SerialStrategy<T> extends BaseStrategy<T> implements AdResultListener<T> {
    /**
     * Index of the candidate being requested; it advances only in onAdFailed.
     */
    private int currentIndex = 0;
    private WeakReference<Activity> activityRef;
    private WeakReference<TorchAdViewListener> listenerRef;
    private TorchVideoOption videoOption;

    public SerialStrategy(@NonNull ArrayList<Strategy.Space> spaces, int position) {
        super(spaces, position);
        if (ErrorLogger.debugEnabled) {
            for (Strategy.Space space : spaces) {
                ErrorLogger.log("StrategySerialTask StrategySerialTask " + space.plId + " : " + space.spaceId);
            }
        }
    }

    @Override
    public synchronized void start(@NonNull AdRequest request, @NonNull AdRequestConfig resultListener, @Nullable Activity activity, @Nullable TorchVideoOption videoOption, TorchAdViewListener listener) {
        if (isRunning) {
            return;
        }
        super.start(request, resultListener, activity, videoOption, listener);
        activityRef = new WeakReference<>(activity);
        this.videoOption = videoOption;
        this.listenerRef = new WeakReference<>(listener);
        requestCurrent(request, listener);
    }



    private void requestCurrent(AdRequest request, TorchAdViewListener listener) {
        ErrorLogger.log("StrategySerialTask requestAd " + currentIndex);
        // When the activity is gone or finishing, no request is made and the failure is reported
        // for the current space, which ends the chain.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            final AdRequester adRequester = new AdRequester();
            ErrorLogger.log("StrategySerialTask requestAd " + candidates.get(currentIndex).spaceId);
            adRequester.request(candidates.get(currentIndex), request, this, activityRef.get(), videoOption, listener);
        } else {
            errorLog.append("activity had finished");
            this.listener.onRequestFailed(candidates.get(currentIndex), errorLog.toString(), position);
        }
    }

    @Override
    public void getResult() {

    }

    @Override
    public void onAdSuccess(Strategy.Space space, T ad,int cpm) {
        // The price is reported as received, with no discount applied.
        listener.onRequestSuccess(space,new Result(cpm,ad),position);
    }

    @Override
    public void onAdFailed(Strategy.Space space, AdRequest request, int errorCode, String message) {
        errorLog.append("plId:").append(space.plId).append(",errorCode:").append(errorCode).append(",errorMsg:").append(message).append(",");
        // With three candidates, failures at index 0 and 1 advance the index. The failure at index
        // 2 reports all three collected errors.
        if (currentIndex < candidates.size() - 1) {
            currentIndex++;
            // The view listener comes from the weak reference and is null if it has been
            // collected.
            requestCurrent(request,listenerRef.get());
        } else {
            // Trims the trailing comma of the last error entry.
            if (errorLog.length() > 0) {
                errorLog.deleteCharAt(errorLog.length() - 1);
            }
            listener.onRequestFailed(space, errorLog.toString(), position);
        }
    }

}
