/*
 * Tracks one splash ad's host activity and makes sure its close is reported once. adReady
 * registers this holder for application-wide activity callbacks on its first call. When the host
 * activity is then destroyed, onActivityDestroyed closes the ad, unregisters, drops the activity
 * and calls the subclass onDestroyed hook. callAdClose posts onAdClose to the listener through
 * AppContext and reports the close to the adapter on the calling thread.
 */
package com.ak.torch.core.loader.splash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ak.base.app.AppContext;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.listener.TorchAdViewListener;

public abstract class BaseSplashAdHolder implements Application.ActivityLifecycleCallbacks {

    private Activity activity;

    private TorchAdViewListener adListener;
    private AdAdapter adReporter;

    public BaseSplashAdHolder(Activity activity, TorchAdViewListener adListener, AdAdapter adReporter) {
        this.activity = activity;
        this.adListener = adListener;
        this.adReporter = adReporter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    private boolean closed = false;

    /**
     * The closed flag turns repeated calls into no-ops, such as an explicit close followed by
     * destruction of the activity.
     */
    public void callAdClose() {
        if (!closed) {
            closed = true;
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClose();
                }
            });
            adReporter.onAdClosed(0);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Requires ready, so a destroy before adReady is ignored; in that case nothing was
        // registered anyway.
        if (activity == this.activity && ready) {
            callAdClose();
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            this.activity = null;
            onDestroyed();
        }
    }

    public abstract void onDestroyed();

    private boolean ready = false;

    /**
     * Registers only on the first call, so repeated calls never add the holder twice.
     */
    public void adReady() {
        if (!ready) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        ready = true;
    }
}
