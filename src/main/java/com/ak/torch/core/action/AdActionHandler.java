/*
 * Turns clicks, video events and close events on one native ad into actions. handleClick reads bit
 * flags in a type value and chooses one path: open the ad's deep link, hand the click to an
 * ActionCallBack, launch an installed app, or open a landing page. Callbacks run through
 * AppContext.post with a copy of the ad's extra JSON, and some carry an Action whose doAction
 * performs the open later. Video views come from a local VideoAdView for video type 4, and
 * otherwise from a bridge object driven by numeric commands. Listeners set before the bridge
 * exists are held in fields, and getVideoView applies them when it builds the bridge player.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.download.AdCacheManager;
import com.ak.download.AppUtils;
import com.ak.a.model.DownloadTaskInfo;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdExt;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.listener.OnSkipClickListener;
import com.ak.torch.base.listener.OnVideoCallback;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.base.strategy.Strategy.Space;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.bridge.SkipClickBridge;
import com.ak.torch.core.bridge.VideoClickBridge;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.download.AdDownloadManager;
import com.ak.torch.core.launch.LaunchUtils;
import com.ak.torch.core.report.ReportEvent;
import com.ak.torch.core.sync.SyncManager;
import com.ak.torch.core.track.AdEventTracker;
import com.ak.torch.core.view.VideoAdView;
import com.ak.torch.player.AdTemplateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a single AdBase; the base class receives the ad's info and 0, and every method below
 * reads this one ad.
 */
public class AdActionHandler extends DefNativeAdAdapter {

    /**
     * The ad every method reads; handleInstalled may rewrite its ext and app info package name in
     * place.
     */
    AdBase adBean;
    /**
     * Bridge player from the latest getVideoView call for video types other than 4; null until
     * then, and the setters apply listeners to it directly once it is set.
     */
    private BridgeObjectProxy videoProxy;
    /**
     * Local player for video type 4, built once and reused by getVideoView until resetVideo sets
     * it back to null.
     */
    private VideoAdView videoView;

    public AdActionHandler(Space space, AdBase adBean) {
        super(space, adBean.getInfo(), 0);
        this.adBean = adBean;
    }

    @Override
    public boolean hasComponent() {
        return adBean.getAdData().hasComponent();
    }

    @Override
    public String getComponentName() {
        return adBean.getAdData().getComponentName();
    }

    @Override
    public void onComClick(Point point, int direction) {
    }

    /**
     * Only click action type 1 does extra work: the tracker is marked and the action target is
     * dialed. Every type, including 1, then sends the report, after the dial.
     */
    protected final void reportAction(AdEventTracker report) {
        switch (adBean.getAdData().getClickAction().type) {
            case 1:
                report.markAction();
                IntentUtil.dial(adBean.getAdData().getClickAction().target);
                break;
            default:
                break;
        }
        report.send();
    }

    // The click report of the ad's component (ExpressNativeAdAdapter.onComClick) carries its click action.
    protected final void reportClick(AdEventTracker tracker) {
        reportAction(tracker);
    }

    @Deprecated
    @Override
    public void onVideoChanged(int status, int process, int duration) {
        // Forwards with a null view, which the four-argument variant does not read.
        onVideoChanged(null, status, process, duration);
    }

    @Override
    public void onVideoChanged(View v, int status, int process, int duration) {
        // Each state change becomes one ReportEvent for this ad, with status as the event,
        // duration passed through and process attached as the progress.
        new ReportEvent(adBean.getInfo(), status, 0, duration).setProgress(process).send();
    }

    @Override
    public void updateVideoProgress(int currentPosition) {
    }

    @Override
    public boolean isPreCache() {
        // Always false, so this adapter never reports itself as precached.
        return false;
    }

    /**
     * Runs the callback through AppContext.post, not inline, and a null callBack makes it a no-op.
     * extJson is copied through its string form inside the posted task, when the task runs rather
     * than when it is posted, so the receiver gets its own object.
     */
    private static void postCallback(final int actionType, final JSONObject extJson, final ActionCallBack callBack, final ActionCallBack.Action action) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    JSONObject extras;
                    try {
                        extras = new JSONObject(extJson.toString());
                    } catch (Exception e) {
                        // A null or unparsable extJson falls back to an empty object, so the
                        // callback still fires, once.
                        extras = new JSONObject();
                    }
                    callBack.onAction(actionType, extras, action);
                }
            }
        });
    }

    @Override
    public int getAPPStatus() {
        // Returns -1 unless the action type is 2 and the ad has an ext with a non-empty url and
        // package name. In that case AppUtils answers, keyed by the ad data's package name as the
        // task key and ext.packageName as the app. Example: action type 2, url set, empty
        // packageName gives -1.
        if (getActionType() == 2) {
            if (adBean == null) {
                return -1;
            }

            final AdExt ext = adBean.getAdData().getExt();
            if (ext == null) {
                return -1;
            }

            final String url = ext.url;
            final String pkg = ext.packageName;
            final String taskKey = adBean.getAdData().getPackageName();

            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkg)) {
                return -1;
            }
            return AppUtils.getAppStatus(taskKey, pkg);
        }
        return -1;
    }

    /**
     * type is a bit set. Bit 3 (8) defers a resolvable deep link to the callback, bit 0 (1) passes
     * interaction type 0 clicks to it, bit 2 (4) passes type 2 clicks, bit 1 (2) sends type 1
     * clicks to handleInstalled, and bit 4 (16) is read there. Type 0 skips all of this: only the
     * deep link is tried, then the landing page. Example: type 9 with a resolvable deep link posts
     * callback 8; with an empty deep link and interaction type 0 it posts getActionType() instead.
     */
    protected final void handleClick(final Activity ctx, final int type, final ActionCallBack callBack) {
        ErrorLogger.debug("type：" + type);
        if (type != 0) {
            int intertype = adBean.getAdData().getInteractionType();
            // With bit 3 set, the host runs the open through the Action instead of this method
            // opening the deep link itself.
            if (!TextUtils.isEmpty(adBean.getAdData().getDeepLink()) && ((type >> 3) & 0x1) == 1) {
                if (IntentUtil.isIntentResolvable(adBean.getAdData().getDeepLink())) {
                    JSONObject extraFin = adBean.getAdData().getExt().extra;
                    try {
                        // The extras are copied before "deep_link" is added so the shared
                        // ext.extra is not modified; an ad without extras gets a new object. If
                        // copying fails, the unmodified original is passed.
                        extraFin = extraFin == null ? new JSONObject() : new JSONObject(extraFin.toString());
                        extraFin.put("deep_link", true);
                    } catch (JSONException ignored) {
                        ErrorLogger.error(ignored);
                    }
                    // Action code 8 equals the bit that chose this branch. doAction returns true
                    // only when the deep link opened; on failure it dispatches the click as if
                    // there were no deep link and returns false.
                    postCallback(8, extraFin, callBack, new ActionCallBack.Action() {
                        @Override
                        public boolean doAction() {
                            if (AdActionHandler.this.openDeepLink()) {
                                ErrorLogger.debug("deeplink is opened");
                                // SyncManager gates the open bookkeeping: when allowed, the open
                                // is reported, recorded on the ad data and recorded with
                                // SyncManager. The method returns true either way.
                                if (SyncManager.isAllowed(AdActionHandler.this.adBean.getAdData().getAdId())) {
                                    new ReportEvent(AdActionHandler.this.adBean.getInfo(), 61, 0, 0).setExtId(AdActionHandler.this.adBean.getExt().getId()).send();
                                    AdActionHandler.this.adBean.getAdData().recordOpen();
                                    SyncManager.recordAction(AdActionHandler.this.adBean.getAdData().getAdId());
                                }
                                return true;
                            } else {
                                AdActionHandler.this.dispatchWithoutDeepLink(ctx, type, callBack);
                                return false;
                            }
                        }
                    });
                    return;
                } else {
                    // A deep link that no app resolves is reported with error 22 "no_app" and
                    // marked failed, then the click falls through to the interaction-type dispatch
                    // below.
                    new ReportEvent(adBean.getInfo(), 72, 0, 0).setError(22, "no_app").setFlag(1).send();
                    adBean.getAdData().markFailed(false, 22, "no_app");
                }
            } else if (!TextUtils.isEmpty(adBean.getAdData().getDeepLink())) {
                if (openDeepLink()) {
                    if (SyncManager.isAllowed(adBean.getAdData().getAdId())) {
                        ErrorLogger.info("App激活:" + adBean.getExt().getAppName() + "\n" + "位置:" + adBean.getExt().getPosition());
                        new ReportEvent(adBean.getInfo(), 61, 0, actionValue).setExtId(adBean.getExt().getId()).send();
                        adBean.getAdData().recordOpen();
                        SyncManager.recordAction(adBean.getAdData().getAdId());
                    }
                    return;
                }
            }
            // Interaction types 0 and 2, with their bit set, go to the callback with no Action, so
            // the callback gets nothing to run.
            if (intertype == 0 && ((type & 1) == 1) ||
                    intertype == 2 && ((type >> 2) & 1) == 1) {
                postCallback(getActionType(), adBean.getAdData().getExt().extra, callBack, null);
                return;
            } else if (intertype == 1 && ((type >> 1) & 1) == 1) {
                handleInstalled(type, callBack);
                return;
            } else {
                // Every other combination, including unknown interaction types, goes to
                // openLanding, which does nothing for types outside 0 to 2.
                openLanding(ctx);
            }
        } else {
            // Type 0 ignores the interaction type: deep link first, landing page on failure.
            if (openDeepLink()) {
                if (SyncManager.isAllowed(adBean.getAdData().getAdId())) {
                    ErrorLogger.info("App激活:" + adBean.getExt().getAppName() + "\n" + "位置:" + adBean.getExt().getPosition());
                    new ReportEvent(adBean.getInfo(), 61, 0, actionValue).setExtId(adBean.getExt().getId()).send();
                    adBean.getAdData().recordOpen();
                    SyncManager.recordAction(adBean.getAdData().getAdId());
                }
                return;
            } else {
                openLanding(ctx);
            }
        }
    }

    // Dispatches a click by interaction type after the deep link could not be opened.
    private void dispatchWithoutDeepLink(Activity ctx, int type, ActionCallBack callBack) {
        // Runs the same interaction-type tests as handleClick without the deep link steps, so a
        // deferred deep link that failed is never retried. It runs inside doAction, on whatever
        // thread calls the Action.
        if (type != 0) {
            int intertype = adBean.getAdData().getInteractionType();
            if (intertype == 0 && ((type & 1) == 1) ||
                    intertype == 2 && ((type >> 2) & 1) == 1) {
                postCallback(getActionType(), adBean.getAdData().getExt().extra, callBack, null);
                return;
            }
            if (intertype == 1 && ((type >> 1) & 1) == 1) {
                handleInstalled(type, callBack);
                return;
            }
            openLanding(ctx);
            return;
        }
        openLanding(ctx);
    }

    private void handleInstalled(final int type, final ActionCallBack callBack) {
        // Only AppUtils status 6 leads to the version check and launch. Any other status posts the
        // plain callback with getActionType() and logs the status.
        final String originalPkg = adBean.getAdData().getExt().packageName;
        String pkg = originalPkg;
        final String taskKey = adBean.getAdData().getPackageName();
        int status = AppUtils.getAppStatus(taskKey, pkg);
        if (status == 6) {
            // The download task for this ad may know the real package. When that package differs
            // from ext.packageName, or ext.packageName is empty, the ext and the info's app info
            // are both rewritten and the cached response is updated, so later lookups and
            // openInstalledApk use the new name.
            DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(taskKey);
            if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
                if (TextUtils.isEmpty(originalPkg) || !info.getPackageName().equals(originalPkg)) {
                    adBean.getAdData().getExt().packageName = info.getPackageName();
                    adBean.getInfo().getAppInfo().packageName = info.getPackageName();
                    ResponseCache.update(adBean);
                }
                pkg = info.getPackageName();
            }

            // An installed version below ext.minVersion posts the plain callback instead of
            // launching. Example: installed 120 with minVersion 130 posts getActionType().
            final int cv = PackageUtils.getVersionCode(pkg);
            if (cv < adBean.getAdData().getExt().minVersion) {
                postCallback(getActionType(), adBean.getAdData().getExt().extra, callBack, null);
                ErrorLogger.info("已安装版本过低：cv: " + cv + " sv: " + adBean.getAdData().getExt().minVersion);
            } else if (((type >> 4) & 0x1) == 1) {
                JSONObject extraFinal = adBean.getAdData().getExt().extra;
                try {
                    extraFinal = extraFinal == null ? new JSONObject() : new JSONObject(extraFinal.toString());
                    extraFinal.put("installed", true);
                } catch (JSONException e) {
                    ErrorLogger.error(e);
                }
                ErrorLogger.debug("接管打开了");
                postCallback(16, extraFinal, callBack, new ActionCallBack.Action() {
                    @Override
                    public boolean doAction() {
                        return AdActionHandler.this.openInstalledApk();
                    }
                });
            } else {
                // Without bit 4 the app is launched at once, and no callback is posted.
                openInstalledApk();
            }
        } else {
            postCallback(getActionType(), adBean.getAdData().getExt().extra, callBack, null);
            ErrorLogger.info("未安装: " + status);
        }
    }

    private void openLanding(Activity ctx) {
        // Interaction type 0 opens the ext url, type 1 reports an invoke with an empty JSON
        // object, type 2 opens the path held in ext.extra, and other types do nothing.
        switch (adBean.getAdData().getInteractionType()) {
            case 0:
                // A registered proxyUrlListener receives the ad id and url and no activity is
                // started; an empty url skips the proxy and goes to the cache path.
                if (GlobalConfig.proxyUrlListener != null &&
                        !TextUtils.isEmpty(adBean.getAdData().getExt().url)) {
                    GlobalConfig.proxyUrlListener.onOpenUrl(adBean.getAdData().getAdId(), adBean.getAdData().getExt().url);
                } else {
                    String adId = adBean.getAdData().getAdId();
                    adBean.getAdData().getExt();
                    // The url comes from the ResponseCache entry for this ad id, not from adBean;
                    // an empty url starts nothing.
                    String url = ResponseCache.get(adId).getAdData().getExt().url;
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("url", url);
                        intent.putExtra("key", adId);
                        intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
                        if (ctx != null) {
                            // The landing page takes the caller's window flags. Without an
                            // activity, FLAG_FULLSCREEN is used.
                            intent.putExtra("WindowFlags", ctx.getWindow().getAttributes().flags);
                        } else {
                            intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from ctx.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        AppContext.getContext().startActivity(intent);
                    }
                }
                break;
            case 1:
                LaunchUtils.reportInvoke(adBean.getAdData().getAdId(), new JSONObject());
                break;
            case 2:
                LaunchUtils.openPath(adBean.getAdData().getExt().extra);
                break;
        }
    }

    @Override
    public boolean openDeepLink() {
        // Returns LaunchUtils' result, which decides whether callers record an open or fall back
        // to the interaction-type dispatch.
        return LaunchUtils.tryLaunch(adBean.getAdData().getAdId(), adBean.getAdData().getDeepLink(), adBean.getAdData().getExt().packageName, 1, false);
    }

    @Override
    public boolean openInstalledApk() {
        // When the app can be launched, SyncManager chooses between event 61 with the open
        // recorded, and event 65 with a pending install recorded; either way the download manager
        // is refreshed. When it cannot be launched, no report is made and false is returned.
        boolean canlaunch = LaunchUtils.canLaunch(adBean, adBean.getAdData().getExt().packageName);
        if (canlaunch) {
            if (SyncManager.isAllowed(adBean.getAdData().getAdId())) {
                new ReportEvent(adBean.getInfo(), 61, 0, 0).setPackageName(adBean.getExt().getPackageName()).setExtId(adBean.getExt().getId()).send();
                adBean.getAdData().recordOpen();
                SyncManager.recordAction(adBean.getAdData().getAdId());
                ErrorLogger.info("App激活:" + adBean.getExt().getAppName() + "\n" + "位置:" + adBean.getExt().getPosition());
            } else {
                new ReportEvent(adBean.getInfo(), 65, 0, 0).setPackageName(adBean.getExt().getPackageName()).setExtId(adBean.getExt().getId()).send();
                adBean.getAdData().recordPendingInstall();
            }
            AdDownloadManager.getInstance().refresh();
        }
        return canlaunch;
    }

    @Override
    public AdBase getAdBean() {
        return adBean;
    }

    @Override
    public int getShowMode() {
        // Video takes precedence over images: 13 for any video, 12 for exactly three images, 10
        // for images wider than 200, else 11. Example: no video, two images of width 300 gives 10.
        if (hasVideo()) {
            return 13;
        } else if (getImageList().size() == 3) {
            return 12;
        } else if (getImageWidth() > 200) {
            return 10;
        } else {
            return 11;
        }
    }

    @Override
    public View getVideoView(Activity ctx, boolean autoPlay, boolean mute) {
        // Returns null without a video. For type 4, mute and the progress listener are set only
        // when the view is created, so later mute or autoPlay arguments leave a reused view
        // unchanged; the click forwarder is reset on every call.
        if (hasVideo()) {
            if (adBean.getInfo().getVideoType() == 4) {
                if (videoView == null) {
                    videoView = new VideoAdView(getKey(), ctx, getVideoUrl(),
                            getContentImg(), autoPlay);
                    videoView.setMute(mute);
                    videoView.setProgressListener(videoProgressListener);
                }
                videoView.setOnVideoClickListener(videoClickForwarder);
                return videoView;
            } else {
                // A null bridge returns null before the proxy is replaced, so any earlier proxy
                // stays in place. Otherwise each call sends 77010 to the previous proxy, builds a
                // new one, sends 77016 with mute and then 77004 or 77003 depending on autoPlay,
                // and applies any listeners stored earlier.
                Core.ensureLoaded();
                BridgeObject object = Core.getVideoBridge(ctx, getKey());
                if (object == null) return null;
                if (videoProxy != null)
                    videoProxy.invoke(77010);
                videoProxy = new BridgeObjectProxy(object);
                videoProxy.invoke(77016, mute);
                if (autoPlay) {
                    videoProxy.invoke(77004, mute);
                } else {
                    videoProxy.invoke(77003);
                }
                if (skipClickListener != null) {
                    videoProxy.invoke(77015, new SkipClickBridge(skipClickListener));
                }
                if (videoClickListener != null) {
                    videoProxy.invoke(77014, new VideoClickBridge(videoClickListener));
                }
                if (videoCallback != null) {
                    videoProxy.invoke(77018, videoCallback);
                }
                return (View) BridgeObjectProxy.check(videoProxy.invoke(77001), null);
            }
        }
        return null;
    }

    /**
     * Last position from onProgress; resetVideo reports it when it ends a local view in state 1 or
     * 2.
     */
    private int videoProgress = 0;
    /**
     * Maps the local player's events to TorchNativeAd video states, each with duration 0. Replay
     * is reported as VIDEO_COMPLETE, and both completion and error are reported as VIDEO_EXIT.
     */
    private AdTemplateInfo videoProgressListener = new AdTemplateInfo() {
        @Override
        public void onPrepared(int currentTime, int totalTime) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_START, currentTime, 0);
        }

        @Override
        public void onPaused(int progress) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_PAUSE, progress, 0);
        }

        @Override
        public void onResumed(int progress) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_CONTINUE, progress, 0);
        }

        @Override
        public void onReplay(int progress) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_COMPLETE, progress, 0);
        }

        @Override
        public void onCompleted(int progress) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_EXIT, progress, 0);
        }

        @Override
        public void onError(int progress) {
            onVideoChanged(videoView, TorchNativeAd.VIDEO_EXIT, progress, 0);
        }

        @Override
        public void onProgress(int value, int total) {
            videoProgress = value;
        }
    };

    /**
     * Held until a bridge player exists; getVideoView hands the stored skip, click and video
     * listeners to each new bridge.
     */
    private OnSkipClickListener skipClickListener;
    private OnVideoClickListener videoClickListener;
    private OnVideoCallback videoCallback;
    /**
     * Set on the local view. Without an app listener the click counts as an ad click through
     * onAdClick; with one, only the app's listener is called.
     */
    private OnVideoClickListener videoClickForwarder = new OnVideoClickListener() {
        @Override
        public void onVideoClick(String str, Activity ctx, View view, Point down, Point up) {
            if (videoClickListener == null) {
                onAdClick(ctx, view, down, up);
            } else {
                videoClickListener.onVideoClick(str, ctx, view, down, up);
            }
        }
    };

    @Override
    public void setOnSkipClickListener(OnSkipClickListener listener) {
        // A missing video or a null listener does nothing. With a live bridge the listener goes to
        // it at once and is not stored, so a later getVideoView does not reapply it.
        if (!hasVideo()) return;
        if (listener != null) {
            if (videoProxy != null) {
                videoProxy.invoke(77015, new SkipClickBridge(listener));
            } else {
                skipClickListener = listener;
            }
        }
    }

    @Override
    public void setOnVideoClickListener(OnVideoClickListener listener) {
        if (!hasVideo()) return;
        if (listener != null) {
            // For type 4 the listener is always stored for the forwarder, whatever the bridge
            // state; for other types it is stored only until a bridge exists.
            if (adBean.getInfo().getVideoType() == 4 || videoProxy == null) {
                videoClickListener = listener;
            } else {
                videoProxy.invoke(77014, new VideoClickBridge(listener));
            }
        }
    }

    @Override
    public void setVideoListener(OnVideoCallback onVideoCallback) {
        if (!hasVideo()) return;
        // Only video type 5 accepts a callback; a callback for any other type is dropped.
        if (onVideoCallback != null && adBean.getInfo().getVideoType() == 5) {
            if (videoProxy != null) {
                videoProxy.invoke(77018, onVideoCallback);
            } else {
                videoCallback = onVideoCallback;
            }
        }
    }

    @Override
    public void onAdClosed(int status) {
        // The base class handles the close first, then the video state is cleared.
        super.onAdClosed(status);
        resetVideo();
    }

    @Override
    public void onAdClosed(int status, String action, int time) {
        super.onAdClosed(status, action, time);
        resetVideo();
    }

    private void resetVideo() {
        // Only the skip and click listeners are cleared; videoCallback stays set for a later
        // bridge player.
        skipClickListener = null;
        videoClickListener = null;
        if (videoProxy != null) {
            // The bridge gets 77010, the same command getVideoView sends before replacing it, and
            // the proxy reference is kept.
            videoProxy.invoke(77010);
        }
        if (null != videoView) {
            // report the end of playback before the player is released
            if (videoView.getState() == 1 || videoView.getState() == 2) {
                onVideoChanged(videoView, TorchNativeAd.VIDEO_EXIT, videoProgress, 0);
            }
            videoView.stop();
            videoView.release();
            // a later video view request builds a new player
            videoView = null;
        }
    }
}
