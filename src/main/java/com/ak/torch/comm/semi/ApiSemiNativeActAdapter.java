/*
 * Wraps a TorchNativeAd so the host app can bind it to its own views. Interaction views get this
 * adapter as their click listener, and an optional NativeVideoView is placed inside a media view.
 * Player callbacks become the base class's notify calls and ad.onVideoChanged codes. A click goes
 * through a download prompt before ad.onAdClick and the event listener run. A nested Observer,
 * registered in the constructor with AdCacheManager and PackageObservable, relays this ad's
 * download-status and package-install events to downloadListener on the main thread.
 * onActivityDestroyed unregisters the observer and releases the player, while onAdClosed releases
 * only the player.
 */
package com.ak.torch.comm.semi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.observer.core.DataObserver;
import com.ak.base.observer.core.Observable;
import com.ak.base.observer.core.ObserverEvent;
import com.ak.base.observer.receiver.PackageObservable;
import com.ak.base.utils.TimeUtils;
import com.ak.download.AdCacheManager;
import com.ak.download.DownloadEvent;
import com.ak.download.DownloadSettings;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.util.AkInsertViewUtil;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.launch.ActionConfirmCallback;
import com.ak.torch.core.launch.DownloadDialogs;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.loader.semi.BaseSemiNativeAd;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.player.PlayerEventListener;
import com.ak.torch.videoplayer.view.NativeVideoView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 半接入的原生广告适配器
 */
public final class ApiSemiNativeActAdapter extends BaseSemiNativeAd<TorchNativeAd> implements View.OnClickListener, PlayerEventListener {
    /**
     * Created lazily by bindMediaView and set back to null by onActivityDestroyed and onAdClosed,
     * so every use checks for null first.
     */
    private NativeVideoView videoPlayer;
    /**
     * The observer reaches this adapter only through a WeakReference, so registering it with the
     * two singletons does not by itself keep the adapter reachable.
     */
    private Observer observer = new Observer(this);
    /**
     * TimeUtils.now value of the last click that passed the repeat check; it is read and written
     * only for ad source id 2 in onClick.
     */
    private long lastClickTime = 0;

    public ApiSemiNativeActAdapter(AdRequest request, WeakReference<Activity> activityRef, TorchNativeAd ad, TorchVideoOption option) {
        super(request, activityRef, ad, option);
        // Only status-type events are subscribed from the cache manager; both registrations last
        // until onActivityDestroyed, and onAdClosed does not remove them.
        AdCacheManager.getInstance().addObserver(observer, DownloadSettings.TYPE_STATUS);
        PackageObservable.getInstance().addObserver(observer);
    }

    @Override
    public void bindAdToView(TorchNativeRootView adRootView, List<View> interactionViewList, List<View> creativeViewList) {
        // Creative views are appended to the caller's list, which is changed in place and so must
        // be mutable, and then get the same click handling as the interaction views.
        interactionViewList.addAll(creativeViewList);
        bindAdToView(adRootView, interactionViewList);
    }

    @Override
    public void bindAdToView(TorchNativeRootView adRootView, List<View> interactionViewList) {
        super.bindAdToView(adRootView, interactionViewList);
        AkInsertViewUtil.insertView(adRootView, adInfo.getInsertTag());
        // Kept so the confirm callback in onClick can read the touch-down and touch-up points, so
        // binding must happen before any click is confirmed.
        this.nativeRootView = adRootView;
        // Replaces any click listener the host set earlier on these views.
        for (View view : interactionViewList) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void bindMediaView(@NonNull TorchNativeMediaView mediaView) {
        // An activity that is gone, missing resources, or an ad without video each log a warning
        // and leave the media view untouched.
        if (activityRef.get() == null) {
            ErrorLogger.warn("bindMediaView err, activity is null.");
            return;
        }

        if (activityRef.get().getResources() == null) {
            ErrorLogger.warn("bindMediaView err, getResources is null.");
            return;
        }

        if (!hasVideo()) {
            ErrorLogger.warn("bindMediaView err, not has video.");
            return;
        }

        // Built once and reused across rebinds; its own click listener forwards to this adapter's
        // onClick, so taps on the video go through the same prompt flow, and sound and label are
        // read from videoOption only here.
        if (videoPlayer == null) {
            videoPlayer = new NativeVideoView(activityRef.get(), ad.getVideoUrl(), ad.getContentImg(), videoOption, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ApiSemiNativeActAdapter.this.onClick(v);
                }
            });

            videoPlayer.setSound(videoOption.getSound());
            videoPlayer.setLabel(videoOption.getLabel());
        }
        videoPlayer.setPlayerEventListener(this);

        // When the player is not yet a child of this media view, it is detached from any earlier
        // parent, because Android rejects adding a view that already has one, and the media view
        // is cleared so the player fills it alone.
        if (mediaView.indexOfChild(videoPlayer) < 0) {
            ViewGroup vp = (ViewGroup) videoPlayer.getParent();
            if (vp != null) {
                vp.removeView(videoPlayer);
            }

            mediaView.removeAllViews();
            mediaView.addView(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public int getShowMode() {
        return ad.getShowMode();
    }

    @Override
    public List<String> getImageList() {
        return ((TorchNativeAd) ad).getImageList();
    }

    @Override
    public String getContentImg() {
        return ad.getContentImg();
    }

    @Override
    public String getButtonText() {
        return ad.getButtonText();
    }

    @Override
    public int getImageWidth() {
        return ad.getImageWidth();
    }

    @Override
    public int getImageHeight() {
        return ad.getImageHeight();
    }

    @Override
    public String getAdSourceName() {
        return ad.getAdPlName();
    }

    @Override
    public String getAdSourceIcon() {
        return ad.getAdPlIcon();
    }

    @Override
    public int getAdSourceId() {
        return ad.getAdPlId();
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDescription();
    }

    @Override
    public int getAPPStatus() {
        return ad.getAPPStatus();
    }

    @Override
    public String getAdLogo() {
        return ad.getAdLogo();
    }

    @Override
    public int getActionType() {
        return ad.getActionType();
    }

    @Override
    public int getZjs() {
        // Both getZjs and getTk read the AdItem returned by the inner adapter's getTkBean.
        return ad.getINativeAdapter().getTkBean().getZjs();
    }

    @Override
    public AdItem getTk() {
        return ad.getINativeAdapter().getTkBean();
    }

    @Override
    public void changeDownloadStatus() {
        // App status 1 sends core code 22 with the ad key, status 2 sends code 21 with 10000 and
        // the key, and any other status does nothing.
        if (getAPPStatus() == 1) {
            Core.getInstance();
            Core.invokeCore(22, this.ad.getKey());
        } else if (getAPPStatus() == 2) {
            Core.getInstance();
            Core.invokeCore(21, 10000, this.ad.getKey());
        }
    }

    @Override
    public void onAdShow(View view) {
        // Only the listener callback is posted to the main thread; ad.onAdShowed and video
        // playback run on the calling thread.
        if (eventListener != null) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAdShow(ApiSemiNativeActAdapter.this);
                }
            });
        }
        ad.onAdShowed(view, false);
        if (videoPlayer != null) {
            videoPlayer.playbackVideo();
            ErrorLogger.warn("player.playbackVideo");
        }
    }

    @Override
    public void onAdGone(View view) {
        // Pauses without releasing, so a later onAdShow can use the same player again.
        if (videoPlayer != null) {
            videoPlayer.pause();
            ErrorLogger.warn("player.pause");
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Clearing the player listener before release stops further player callbacks from reaching
        // this adapter; removing the observer from both sources stops download and install relays.
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.setPlayerEventListener((PlayerEventListener) null);
            videoPlayer.release();
            videoPlayer = null;
        }
        AdCacheManager.getInstance().removeObserver(observer);
        PackageObservable.getInstance().removeObserver(observer);
    }

    @Override
    public void onAdClosed() {
        // Unlike onActivityDestroyed, the observer stays registered here, so download events still
        // reach downloadListener after the ad is closed.
        super.onAdClosed();
        ad.onAdClosed();
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // 对 plId 为 2 的广告源做 2 秒内的重复点击拦截
        if (ad.getAdPlId() == 2) {
            // A dropped click does not move lastClickTime, so the window counts from the last
            // accepted click: with lastClickTime 10000, a click at 11500 is dropped (gap 1500) and
            // one at 12000 passes and becomes the new value.
            long now = TimeUtils.now();
            if (now - lastClickTime < 2000) {
                ErrorLogger.warn("GdtApiNativeAdapterImpl onAdClick intercept plId：");
                return;
            }
            lastClickTime = now;
        }

        // ad.onAdClick and eventListener.onAdClick run only when the prompt calls onConfirmed; the
        // prompt is chosen from the action type and app status.
        DownloadDialogs dialogs = new DownloadDialogs();
        dialogs.showDownloadPrompt(activityRef, getActionType(), getAPPStatus(),
                ad.getTitle(), new ActionConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        ad.onAdClick(activityRef.get(), nativeRootView, nativeRootView.getPointDown(), nativeRootView.getPointUp());
                        if (eventListener != null) {
                            eventListener.onAdClick(ApiSemiNativeActAdapter.this);
                        }
                    }
                });
    }

    /**
     * The reset, sound, buffering, position, state and stopped player events are not forwarded
     * anywhere.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void onSoundChanged(boolean flag) {

    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onPrepared(int position, int bufferPercent, int adType) {
        // Only the fact of preparation is forwarded; position, buffer percent and type are
        // ignored.
        notifyVideoLoaded();
    }

    @Override
    public void onPlayStart(int currentPosition, int totalDuration) {
        notifyVideoStart();
        // Player events map to ad.onVideoChanged codes as follows: start 81, paused 82, resumed
        // 83, error and interrupted 84, completed 85.
        ad.onVideoChanged(videoPlayer, 81, 0);
    }

    @Override
    public void onPositionChanged(int currentPosition, int totalDuration) {

    }

    @Override
    public void onCompleted(final int position) {
        notifyVideoCompleted();
        ad.onVideoChanged(videoPlayer, 85, position);
    }

    @Override
    public void onError(String reason, int position) {
        // The listener always gets error code 0, with the player's reason string as extra.
        notifyVideoError(0, reason);
        ad.onVideoChanged(videoPlayer, 84, position);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onProgressUpdate(int currentPosition, int totalDuration) {
        // Progress goes only to the ad, and no listener is notified.
        ad.updateVideoProgress(currentPosition);
    }

    @Override
    public void onStopped(int position) {

    }

    @Override
    public void onInterrupted(int position) {
        // Reported to the ad with the same code as an error, but with no listener notification.
        ad.onVideoChanged(videoPlayer, 84, position);
    }

    @Override
    public void onResumed(int postion) {
        notifyVideoContinue();
        ad.onVideoChanged(videoPlayer, 83, postion);
    }

    @Override
    public void onPaused(int position) {
        notifyVideoPaused();
        ad.onVideoChanged(videoPlayer, 82, position);
    }

    /**
     * 监听下载状态与应用安装，转发给下载监听器
     */
    static class Observer implements DataObserver {
        /**
         * Lets the singletons hold this observer without holding the adapter strongly; a cleared
         * reference makes update drop events.
         */
        private WeakReference<ApiSemiNativeActAdapter> adapterRef;

        public Observer(ApiSemiNativeActAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void update(Observable obj, ObserverEvent arg) {
            // Events are dropped, with a warning, when the adapter is gone or no download listener
            // has been set.
            if (adapterRef == null || adapterRef.get() == null || adapterRef.get().downloadListener == null) {
                ErrorLogger.warn("semi download update reference is null");
                return;
            }
            // The listener work is posted to the main thread; the instance initializer copies the
            // event source and event into the runnable's own fields.
            AppContext.runOnMainThread(new Runnable() {
                private Observable source;
                private ObserverEvent event;

                {
                    source = obj;
                    event = arg;
                }

                @Override
                public void run() {
                    // Install branch: only ACTION_PACKAGE_ADDED intents count, and the package is
                    // the scheme-specific part of the data URI, so package:com.example.app gives
                    // com.example.app, which must equal the ad's app_pkg.
                    if (source instanceof PackageObservable) {
                        Intent intent;
                        if ((intent = (Intent) event.data) != null) {
                            if (intent.getAction() != null && intent.getData() != null) {
                                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                                    String pkg = intent.getData().getSchemeSpecificPart();
                                    if (pkg.equals(((TorchNativeAd) adapterRef.get().ad).getAPPInfo().optString("app_pkg"))) {
                                        adapterRef.get().downloadListener.onInstallCompleted(adapterRef.get(), pkg);
                                    }
                                }
                            }
                        }
                        // Returning here keeps package events out of the download branch.
                        return;
                    }

                    if (source instanceof AdCacheManager) {
                        DownloadEvent info;
                        // A download event is handled only when its task URL equals the download
                        // URL of this ad's app, so events for other downloads are ignored.
                        if ((info = (DownloadEvent) event.data).task.getDownloadUrl().equals(((TorchNativeAd) adapterRef.get().ad)
                                .getINativeAdapter().getAdBean().getApp().getDownloadUrl())) {
                            // Statuses 2 to 7 map to start, paused, continued, progress (with
                            // info.progress), completed and failed; other statuses are ignored,
                            // and no status here calls onDownloadCanceled.
                            switch (info.status) {
                                case 2:
                                    adapterRef.get().downloadListener.onDownloadStart(adapterRef.get());
                                    break;
                                case 3:
                                    adapterRef.get().downloadListener.onDownloadPaused(adapterRef.get());
                                    break;
                                case 4:
                                    adapterRef.get().downloadListener.onDownloadContinued(adapterRef.get());
                                    break;
                                case 5:
                                    adapterRef.get().downloadListener.onDownloadProgress(adapterRef.get(), info.progress);
                                    break;
                                case 6:
                                    adapterRef.get().downloadListener.onDownloadCompleted(adapterRef.get());
                                    break;
                                case 7:
                                    adapterRef.get().downloadListener.onDownloadFailed(adapterRef.get());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public boolean getSync() {
            // Returns false, and update already moves its listener work onto the main thread
            // itself.
            return false;
        }
    }
}
