/*
 * Turns the shown and hidden transitions from a ViewVisibleMonitor into ad listener callbacks.
 * onAdShow fires only after the view has stayed visible for 500 ms, while hiding cancels any
 * pending show and calls onAdGone at once. Callers drive the checks with startMonitoring and
 * pauseMonitoring and end them with release.
 */
package com.ak.torch.core.ad.visibility;

import android.os.Handler;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.listener.OnNativeAdListener;

/**
 * 原生广告可见性控制
 */
public final class NativeAdVisibility {

    /**
     * 展示回调任务
     */
    private Runnable showTask;

    private ViewVisibleMonitor monitor;
    private Handler handler;

    public NativeAdVisibility(final View view, final OnNativeAdListener listener) {
        // The no-argument Handler binds to the constructing thread's Looper, so onAdShow runs on
        // that thread and the constructor needs a thread that has one.
        handler = new Handler();
        showTask = new Runnable() {
            @Override
            public final void run() {
                listener.onAdShow(view);
            }
        };
        monitor = ViewVisibleMonitor.create(view, new ViewVisibleMonitor.VisibilityCallback() {
            private int delay = 500;

            @Override
            public final void onShow() {
                ErrorLogger.debug("ViewVisibleControl  :  onShow");
                if (showTask != null) {
                    handler.removeCallbacks(showTask);
                    // Removing first keeps at most one show pending, so the 500 ms wait restarts
                    // instead of stacking.
                    handler.postDelayed(showTask, delay);
                }
            }

            @Override
            public final void onGone() {
                ErrorLogger.debug("ViewVisibleControl  :  onGone");
                if (showTask != null) {
                    handler.removeCallbacks(showTask);
                    // This runs on the monitor's background thread. It fires even when the delayed
                    // show never ran, for example when the view was visible for 300 ms and then
                    // hidden.
                    listener.onAdGone(view);
                }
            }
        });
    }

    public final void startMonitoring() {
        if (monitor != null) {
            monitor.start();
        }
    }

    public final void pauseMonitoring() {
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * After release, start and pause do nothing because the monitor is gone, and a pending show is
     * dropped.
     */
    public final void release() {
        handler.removeCallbacks(showTask);
        if (monitor != null) {
            monitor.release();
            monitor = null;
        }
    }
}
