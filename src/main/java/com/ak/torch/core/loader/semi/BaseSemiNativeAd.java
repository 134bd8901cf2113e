/*
 * Holds one loaded semi-native ad together with its request, host activity and listeners, and ties
 * its lifetime to that activity. The constructor registers a LifecycleForwarder with the
 * application while the activity is alive. The forwarder passes lifecycle events back through a
 * weak reference. When the host activity is destroyed, the ad unregisters the forwarder, runs the
 * subclass hook, drops all three listeners and clears the activity reference. Subclasses report
 * video progress through the notify methods, which post to AppContext and read videoListener only
 * when the event is delivered. Strategy values such as the template id come from the ext JSON of
 * the request's placement space.
 */
package com.ak.torch.core.loader.semi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.ak.base.app.AppContext;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.base.util.InnerActionUtil;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeRootView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseSemiNativeAd<T> implements Application.ActivityLifecycleCallbacks, OnNativeAdListener, TorchSemiNativeAd {
    /**
     * Ad object handed in by the loader; its type is chosen by the subclass.
     */
    protected T ad;
    protected AdRequest adInfo;
    /**
     * Weak, so the ad does not keep the activity alive; cleared on destroy, after which get()
     * returns null.
     */
    protected WeakReference<Activity> activityRef;
    protected TorchEventListener<TorchSemiNativeAd> eventListener;
    protected TorchDownloadListener<TorchSemiNativeAd> downloadListener;
    protected TorchVideoListener<TorchSemiNativeAd> videoListener;
    protected TorchNativeRootView nativeRootView;
    /**
     * Set only by bindAdToView and read by onAdClosed; nativeRootView above is not assigned in
     * this class.
     */
    private TorchNativeRootView rootView;
    /**
     * Stays null when the activity was already gone at construction, in which case nothing was
     * registered.
     */
    private LifecycleForwarder lifecycleForwarder;
    /**
     * Never null after construction: the constructor substitutes a default built option and
     * setVideoOption ignores null.
     */
    protected TorchVideoOption videoOption;

    /**
     * activityRef itself must be non-null because it is dereferenced here. The forwarder is
     * registered instead of this object so that the application-wide callback list reaches the ad
     * only through a weak reference.
     */
    public BaseSemiNativeAd(AdRequest adInfo, WeakReference<Activity> activityRef, T ad, TorchVideoOption videoOption) {
        this.adInfo = adInfo;
        this.activityRef = activityRef;
        this.ad = ad;
        this.videoOption = videoOption == null ? new TorchVideoOption.Builder().build() : videoOption;
        if (this.activityRef.get() != null) {
            lifecycleForwarder = new LifecycleForwarder(this);
            this.activityRef.get().getApplication().registerActivityLifecycleCallbacks(lifecycleForwarder);
        }
    }

    /**
     * Remembers the root view so onAdClosed can close it later, and makes this ad the view's show
     * listener before asking it to bind.
     */
    @Override
    public void bindAdToView(TorchNativeRootView rootView, List<View> list) {
        this.rootView = rootView;
        rootView.setShowListener(this);
        rootView.bindAd();
    }

    /**
     * Does nothing until bindAdToView has supplied a root view.
     */
    @Override
    public void onAdClosed() {
        if (rootView != null)
            rootView.closeAd();
    }

    /**
     * Only destruction matters to this class, so the other lifecycle callbacks are empty and exist
     * to satisfy the interface.
     */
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

    /**
     * Registration is application-wide, so destroy events for every activity arrive here; only the
     * activity this ad was created with is acted on.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == activityRef.get()) {
            if (lifecycleForwarder != null) {
                // Unregistering first stops further events reaching an ad that is being torn down.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleForwarder);
            }
            // The subclass hook runs while the listeners are still set. The listeners are nulled
            // afterwards, so notify runnables already posted but not yet run find videoListener
            // null and drop their event.
            onActivityDestroyed();
            if (downloadListener != null) {
                downloadListener = null;
            }
            if (eventListener != null) {
                eventListener = null;
            }
            if (videoListener != null) {
                videoListener = null;
            }
            activityRef.clear();
        }
    }

    /**
     * Subclass hook for releasing its own ad resources; called once per destroy of the matching
     * activity, before the listeners are cleared.
     */
    abstract public void onActivityDestroyed();

    @Override
    public void setDownloadListener(TorchDownloadListener<TorchSemiNativeAd> downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setVideoListener(TorchVideoListener<TorchSemiNativeAd> videoListener) {
        this.videoListener = videoListener;
    }


    @Override
    public void setEventListener(TorchEventListener<TorchSemiNativeAd> eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public int getZjs() {
        return -1;
    }

    @Override
    public void setVideoOption(TorchVideoOption videoOption) {
        if (videoOption != null) {
            this.videoOption = videoOption;
        }
    }

    /**
     * Reads "template" from the strategy ext; optInt gives 0 when the key is missing or not
     * numeric, e.g. {"template":2} gives 2 and {} gives 0.
     */
    @Override
    public int getTemplateId() {
        return getStrategyExt().optInt("template", 0);
    }

    /**
     * When the space has no ext, a fresh empty object is returned, so callers need no null check,
     * but writes to it are not kept. An existing ext is returned as the same object, so changes to
     * it affect the shared space.
     */
    @Override
    public JSONObject getStrategyExt() {
        Strategy.Space space = adInfo.getPlSpace();
        if (space.ext == null) {
            return new JSONObject();
        }
        return space.ext;
    }

    /**
     * True only when getShowMode() returns 13; getShowMode itself is supplied by the subclass.
     */
    @Override
    public boolean hasVideo() {
        if (getShowMode() == 13) {
            return true;
        }
        return false;
    }

    @Override
    public String getAdSourceSpaceId() {
        return adInfo.getTemplate().getSpaceId();
    }

    @Override
    public String getTorchAdSpaceId() {
        return adInfo.getAdSpaceId();
    }

    /**
     * Returns null in this base class, so callers must handle null unless a subclass overrides it.
     */
    @Override
    public InnerActionUtil getInnerActionUtil() {
        return null;
    }

    /**
     * Each notify method checks videoListener before posting, and the runnable checks it again when
     * it runs, so a destroy in between drops the event.
     */
    protected final void notifyVideoLoaded() {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad(BaseSemiNativeAd.this);
                    }
                }
            });
        }
    }

    /**
     * code and message are final so the posted runnable can capture them; they reach the listener
     * unchanged.
     */
    protected final void notifyVideoError(final int code, final String message) {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoError(BaseSemiNativeAd.this, code, message);
                    }
                }
            });
        }
    }

    protected final void notifyVideoStart() {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoStart(BaseSemiNativeAd.this);
                    }
                }
            });
        }
    }

    protected final void notifyVideoPaused() {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoPaused(BaseSemiNativeAd.this);
                    }
                }
            });
        }
    }

    protected final void notifyVideoContinue() {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoContinue(BaseSemiNativeAd.this);
                    }
                }
            });
        }
    }

    protected final void notifyVideoCompleted() {
        if (videoListener != null) {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoCompleted(BaseSemiNativeAd.this);
                    }
                }
            });
        }
    }

    /**
     * Forwards lifecycle events to the ad through a weak reference so the registered
     * callback does not keep the ad alive.
     */
    private static final class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
        /**
         * Weak, so the forwarder held by the application does not keep the ad from being
         * collected.
         */
        private WeakReference<BaseSemiNativeAd> owner;

        public LifecycleForwarder(BaseSemiNativeAd owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            if (owner.get() != null) {
                owner.get().onActivityCreated(activity, bundle);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (owner.get() != null) {
                owner.get().onActivityStarted(activity);
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            if (owner.get() != null) {
                owner.get().onActivityResumed(activity);
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (owner.get() != null) {
                owner.get().onActivityPaused(activity);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            if (owner.get() != null) {
                owner.get().onActivityStopped(activity);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (owner.get() != null) {
                owner.get().onActivitySaveInstanceState(activity, bundle);
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            // Called for every destroyed activity; the owner filters for its own activity itself.
            if (owner.get() != null) {
                owner.get().onActivityDestroyed(activity);
            } else {
                // the ad is gone, so nothing else can unregister this forwarder
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
