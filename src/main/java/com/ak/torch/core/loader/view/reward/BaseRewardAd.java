/*
 * Base for reward video ads. It holds one load attempt's state and turns subclass events into
 * callbacks. A subclass builds the tracking adapter through buildDefNativeAdapter during
 * construction, wraps its loaded ad with setRewardAd or onNativeAdLoaded, and then calls
 * notifyLoaded. After that, cache and failure events go to the wrapper's own loader listener.
 * Show, click, video and close events are first reported to the tracking adapter when one exists,
 * then posted to the UI thread for the reward listener.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.TimeUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.adapter.RewardAd;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.core.action.DefNativeAdAdapter;
import com.ak.torch.core.cache.CacheKeys;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * 激励视频广告对象<br/>
 */

public abstract class BaseRewardAd implements RenderSplashAd {

    protected AdRequest adBean;
    @Nullable
    protected DefNativeAdAdapter nativeAdapter = null;
    /**
     * 用于关联本对象的唯一Key
     */
    protected String adKey;

    protected AdRequestCallback<RewardVideoAdWrapper> loaderListener;
    protected TorchAdRewardListener rewardListener;//广告事件回调
    protected RewardVideoAdWrapper adWrapper;//包装的具体的广告数据

    protected WeakReference<Activity> activityRef;

    private AdItem tkBean;
    //加载，展示的状态
    protected boolean cached = false;
    protected boolean shown = false;
    // same state as shown, under the name the ad's ready check reads
    protected boolean showed = false;

    /**
     * Set by notifyLoaded. Before that, failures go to the request callback; afterwards they go to
     * the wrapper's listener or are recorded on the wrapper.
     */
    private boolean loadDispatched = false;
    //-9998 表示尚未出错
    private int errorCode = -9998;

    public BaseRewardAd(AdRequest adBean,
                        Activity activity,
                        AdRequestCallback<RewardVideoAdWrapper> loaderListener) {
        this.adBean = adBean;
        this.activityRef = new WeakReference<>(activity);
        this.loaderListener = loaderListener;
        // The key joins the template type, the current time and -1. It is stored as the tracking
        // item's ext text, which ties tracking events to this object.
        this.adKey = CacheKeys.buildKey(adBean.getTemplateType(), String.valueOf(TimeUtils.now()), -1);
        // Called from the constructor, so a subclass implementation runs before the subclass's own
        // field initializers. Returning false leaves nativeAdapter and tkBean null, and every
        // notify method then skips tracking.
        if (buildDefNativeAdapter()) {
            AdItem adItem = AdItem.fromAdRequest(adBean);
            adItem.setExtText(adKey);
            adItem.setMaterial(new MaterialInfo());
            adItem.setExtArray(adBean.getExtArray());
            this.tkBean = adItem;
            this.nativeAdapter = new DefNativeAdAdapter(adBean.getPlSpace(), tkBean, 0);
        }
    }

    protected abstract boolean buildDefNativeAdapter();

    public abstract boolean isReadyImpl();

    public AdItem getTkBean() {
        return tkBean;
    }

    /**
     * 返回给外部开发者其所使用的广告包装对象
     */
    protected final void notifyLoaded() {
        // Set before dispatch so that any later failure is routed to the wrapper rather than the
        // request callback. adWrapper must already be set by setRewardAd or onNativeAdLoaded,
        // because it is what the result carries.
        loadDispatched = true;
        AdRequestCallback.Result<RewardVideoAdWrapper> response = new AdRequestCallback.Result<>(adWrapper);
        // On the main thread the success callback is handed to AsyncExecutor.execute instead of
        // being invoked inline. On any other thread it is called directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncExecutor.execute(new Callable() {
                @Override
                public Object call() {
                    loaderListener.onSuccess(response);
                    return null;
                }
            });
        } else {
            loaderListener.onSuccess(response);
        }
    }

    /**
     * 回调激励视频信息
     */
    protected final void onNativeAdLoaded(final RewardAd nativeAd) {
        this.adWrapper = new RewardVideoAdWrapper(nativeAd);
        if (nativeAdapter != null) {
            // Copies the ad's getZjs value into the tracking item's view type, so later tracking
            // events carry it.
            nativeAdapter.getTkBean().setViewType(nativeAd.getZjs());
        }
    }

    protected final void setRewardAd(RewardAd nativeAd) {
        onNativeAdLoaded(nativeAd);
    }

    //当素材加载失败时会回调该方法
    protected final void onLoadFailed(final int errorCode, final String message) {
        // Example: an error before notifyLoaded reaches loaderListener.onFailure and leaves
        // errorCode at -9998. The same error after notifyLoaded stores its code, so checkError
        // returns true.
        if (loadDispatched) {
            this.errorCode = errorCode;
            if (adWrapper.getLoaderListener() != null) {
                AsyncExecutor.dispatch(new Callable() {
                    @Override
                    public Object call() {
                        adWrapper.getLoaderListener().onAdLoadFailed(errorCode, message);
                        return null;
                    }
                });
            } else {
                // With no loader listener present, the failure is kept on the wrapper as reward
                // state 2, with the message as its tag.
                adWrapper.setRewardState(2);
                adWrapper.setTag(message);
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AsyncExecutor.execute(new Callable() {
                    @Override
                    public Object call() {
                        loaderListener.onFailure(errorCode, message);
                        return null;
                    }
                });
            } else {
                loaderListener.onFailure(errorCode, message);
            }
        }
    }

    public boolean checkError() {
        return errorCode != -9998;
    }

    /**
     * 素材加载完成,通知开发者
     */
    protected final void notifyCached() {
        this.cached = true;
        if (adWrapper.getLoaderListener() != null) {
            AsyncExecutor.dispatch(new Callable() {
                @Override
                public Object call() {
                    adWrapper.getLoaderListener().onAdCached(adWrapper);
                    return null;
                }
            });
        } else {
            // With no loader listener present, the wrapper records reward state 1 instead of being
            // notified.
            adWrapper.setRewardState(1);
        }
    }

    protected final void notifyShown() {
        this.shown = true;
        this.showed = true;
        if (nativeAdapter != null) {
            nativeAdapter.onAdShowed(null, false, 0);
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when it is posted, so a
                // listener set in between still receives the event. Every UI-thread notification
                // in this class follows this pattern.
                if (rewardListener != null) {
                    rewardListener.onAdShow();
                }
            }
        });
    }

    protected final void notifyClick() {
        if (nativeAdapter != null) {
            // If the Activity is gone, click tracking is skipped and only logged, but the reward
            // listener is still told of the click.
            if (activityRef.get() != null) {
                nativeAdapter.setClickTkFrom(0);
                nativeAdapter.onAdClick(activityRef.get(), null);
            } else {
                ErrorLogger.logMessage("Activity 被销毁");
            }
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
            }
        });
    }

    protected final void notifyVideoStart() {
        if (nativeAdapter != null) {
            // Video start is tracked with event 81 only; no reward listener method is called for
            // it.
            nativeAdapter.onVideoChanged(81, 0, 0);
        }
    }

    protected final void notifyVideoComplete() {
        if (nativeAdapter != null) {
            nativeAdapter.onVideoChanged(85, 0, 0);
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onVideoComplete();
                }
            }
        });
    }

    protected final void notifyClosed() {
        if (nativeAdapter != null) {
            nativeAdapter.onAdClosed(0);
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
            }
        });
    }

    /**
     * 通知开发者发放奖励
     */
    protected final void notifyReward() {
        // The reward is passed only to the listener; nothing is reported to the tracking adapter.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }
        });
    }
}
