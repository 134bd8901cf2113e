/*
 * Loads a rewarded video ad and drives its show, click, video and close events. request() fetches
 * through NativeAdRequest and uses only the first returned ad. If that ad has video,
 * createRewardAd builds the LandingPageLauncher and the RewardAd, notifyLoaded fires, and
 * RewardVideoCache caches the video, reporting back through onCacheSuccess or onCacheFailed.
 * isReadyImpl combines the inherited cached and showed flags with the launcher, so show() launches
 * only after caching and before a show. The event handlers forward each event to the launcher's
 * native ad, and most then call an inherited notify method.
 */
package com.ak.torch.plak.request;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.adapter.RewardAd;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.launch.DownloadDialogs;
import com.ak.torch.core.launch.LaunchCallback;
import com.ak.torch.core.loader.view.reward.BaseRewardAd;
import com.ak.torch.core.loader.view.reward.LandingPageLauncher;
import com.ak.torch.core.loader.view.reward.RewardAdCallback;
import com.ak.torch.core.loader.view.reward.RewardVideoAdWrapper;
import com.ak.torch.core.loader.view.reward.RewardVideoCache;

import java.lang.ref.WeakReference;
import java.util.List;

public final class RewardVideoAd extends BaseRewardAd implements RewardAdCallback, RewardVideoCache.CacheListener {
    private int pageIndex;
    private int pageSize;
    private String posId;
    /**
     * Null until createRewardAd runs; every event handler below reads its nativeAd.
     */
    private LandingPageLauncher landingLauncher;

    public RewardVideoAd(AdRequest adBean, Activity activity, AdRequestCallback<RewardVideoAdWrapper> loaderListener, int pageIndex, int pageSize, String posId) {
        super(adBean, activity, loaderListener);
        // The slot's mode is set to 3 on the inherited adBean before any request is made.
        super.adBean.setMode(3);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    @Override
    public final boolean buildDefNativeAdapter() {
        return false;
    }

    @Override
    public final void request() {
        new NativeAdRequest(adBean, new AdRequestCallback<List<TorchNativeAd>>() {
            @Override
            public void onSuccess(Result<List<TorchNativeAd>> listResult) {
                // Only the first ad in the list is used; any further ads are ignored.
                TorchNativeAd nativeAd = listResult.data.get(0);
                if (nativeAd.hasVideo()) {
                    // Order matters: the launcher and the reward ad must exist before notifyLoaded
                    // fires, and cacheRewardVideo reads landingLauncher.nativeAd.
                    RewardVideoAd.createRewardAd(RewardVideoAd.this, nativeAd);
                    RewardVideoAd.this.notifyLoaded();
                    RewardVideoAd.cacheRewardVideo(RewardVideoAd.this);
                } else {
                    // Calls this callback's own onFailure, so an ad without video reaches the
                    // loader listener as code 11000005.
                    this.onFailure(11000005, "no data");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loaderListener.onFailure(code, msg);
            }
        }, pageIndex, pageSize, posId).request();
    }

    private static void createRewardAd(RewardVideoAd rewardVideoAd, TorchNativeAd tAd) {
        // The launcher is given the native ad, the slot's ad count and this object.
        rewardVideoAd.landingLauncher = new LandingPageLauncher(tAd, rewardVideoAd.adBean.getAdCount(), rewardVideoAd);
        rewardVideoAd.setRewardAd(new RewardAd() {
            @Override
            public void show() {
                // show() does nothing unless isReadyImpl passes, so a second show after the ad was
                // shown is ignored.
                if (rewardVideoAd.isReadyImpl()) {
                    rewardVideoAd.landingLauncher.launch();
                }
            }

            @Override
            public boolean isReady() {
                return rewardVideoAd.isReadyImpl();
            }

            @Override
            public String getKey() {
                return tAd.getKey();
            }

            @Override
            public void setRewardAdListener(TorchAdRewardListener listener) {
                // Stored in the inherited rewardListener field of the outer ad.
                rewardVideoAd.rewardListener = listener;
            }

            @Override
            public int getZjs() {
                return tAd.getINativeAdapter().getTkBean().getZjs();
            }

            @Override
            public AdAdapter getAdapter() {
                return tAd.getINativeAdapter();
            }

            @Override
            public String getAdSourceSpaceId() {
                return tAd.getAdSourceSpaceId();
            }

            @Override
            public String getTorchAdSpaceId() {
                return tAd.getTorchAdSpaceId();
            }
        });
    }

    @Override
    public final boolean isReadyImpl() {
        // Returns true only when the ad is cached, the launcher exists and the ad has not been
        // shown; each failing check logs which condition failed.
        if (cached) {
            if (landingLauncher != null) {
                if (!showed) {
                    return true;
                }
                ErrorLogger.log("ak api rewardAd is shown");
            } else {
                ErrorLogger.log("ak api rewardAd is null");
            }
        } else {
            ErrorLogger.log("ak api isCached: false");
        }
        return false;
    }

    @Override
    public void onCacheSuccess() {
        // Cache results are reported as the ad's cached state or as a load failure carrying the
        // same code and message.
        notifyCached();
    }

    @Override
    public void onCacheFailed(int code, String msg) {
        onLoadFailed(code, msg);
    }

    @Override
    public void registerClickView(View view) {
        // The impression is reported on the given view before the shown notification.
        landingLauncher.nativeAd.onAdShowed(view);
        notifyShown();
    }

    @Override
    public void onClickWithPoints(final Activity activity, final View view, final Point downPoint, final Point upPoint) {
        new DownloadDialogs();
        // Nothing happens until the prompt confirms; only onConfirm records the click on the
        // native ad and then notifies.
        DownloadDialogs.showDownloadPrompt(new WeakReference<>(activity), landingLauncher.nativeAd.getActionType(), landingLauncher.nativeAd.getAPPStatus(), landingLauncher.nativeAd.getTitle(), new LaunchCallback() {
            @Override
            public void onConfirm() {
                landingLauncher.nativeAd.onAdClick(activity, view, downPoint, upPoint);
                notifyClick();
            }
        });
    }

    @Override
    public void onAdShow() {
        landingLauncher.nativeAd.onAdClosed();
        notifyClosed();
    }

    @Override
    public void onAdClose() {
        notifyReward();
    }

    @Override
    public void onVideoChanged(View view, int event, int position) {
        // The native ad is always told about the event. Events 84 and 85 also report video
        // completion.
        landingLauncher.nativeAd.onVideoChanged(view, event, position);
        switch (event) {
            case TorchNativeAd.VIDEO_EXIT:
            case TorchNativeAd.VIDEO_COMPLETE:
                RewardVideoAd.this.notifyVideoComplete();
                break;
        }
    }

    @Override
    public void onVideoProgress(int pos) {
        // Progress goes only to the native ad; no notify method is called.
        landingLauncher.nativeAd.updateVideoProgress(pos);
    }

    private static void cacheRewardVideo(RewardVideoAd rewardVideoAd) {
        // This object is the cache listener, so the result comes back through onCacheSuccess or
        // onCacheFailed.
        new RewardVideoCache(rewardVideoAd.landingLauncher.nativeAd, rewardVideoAd).cacheVideo();
    }
}
