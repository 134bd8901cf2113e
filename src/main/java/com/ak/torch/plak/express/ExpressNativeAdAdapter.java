/*
 * Action handler for an express-rendered native ad that adds event reporting on top of
 * AdActionHandler. Show and close send NativeEventReporter events only for ad type 0. Clicks
 * branch on the bean's source type: "0" sends tracker and reporter events directly and then calls
 * handleClick, while "203" resolves the click URL through a redirect chain and rewrites the ad's
 * download and install tracking lists before calling handleClick. Video callbacks keep
 * videoPosition and lastProgressSecond so each progress URL fires once per playthrough, and a
 * VideoTracker runs from the first start until completion. Every event reads the adData and
 * materialInfo captured at construction.
 */
package com.ak.torch.plak.express;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdExt;
import com.ak.torch.base.bean.ExtData;
import com.ak.torch.base.bean.ReportUrls;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.click.redirect.ClickUrlBuilder;
import com.ak.torch.click.redirect.RedirectManager;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.AdActionHandler;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.track.AdEventTracker;
import com.ak.torch.core.track.VideoTracker;
import com.ak.torch.plak.common.NativeAdBean;
import com.ak.torch.plak.common.NativeEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressNativeAdAdapter extends AdActionHandler {
    public AdBase adData;
    /**
     * Empty until the first "203" click, which sets it to the ad's ext URL; later clicks reuse
     * that value.
     */
    private String targetUrl = "";
    private VideoTracker videoTracker;
    private ExtData materialInfo;
    /**
     * Latest playback position in milliseconds, attached to click trackers when the ad has video.
     */
    private int videoPosition = 0;
    /**
     * Holds the playback position, in milliseconds, of the last progress report; -1 means nothing
     * has been reported since the start or a reset.
     */
    private int lastProgressSecond = -1;
    /**
     * Ensures only one VideoTracker is ever created for this adapter, on the first start event.
     */
    private boolean firstVideoStart = true;

    public ExpressNativeAdAdapter(Strategy.Space space, AdBase bean) {
        super(space, bean);
        adData = bean;
        materialInfo = adData.getAdData().getExtData();
    }

    @Override
    public void onAdShowed(View containerView, boolean isPreRendered, int showType) {
        // Only ad type 0 reports shows. The first show sends 10 and repeat shows send 11. The
        // trigger type is 1 only when the show was pre-rendered and pre-rendering is enabled for
        // the ad.
        if (adData.getExt().getAdType() == 0) {
            NativeEventReporter eventHandler;
            if (shown) {
                eventHandler = new NativeEventReporter(11, materialInfo, adData.getAdData());
            } else {
                eventHandler = new NativeEventReporter(10, materialInfo, adData.getAdData());
            }
            eventHandler.setTriggerType(isPreRendered && adData.getAdData().isPreRenderEnabled() ? 1 : 0).send();
        }

        if (containerView instanceof ViewGroup) {
            // The developer's click listener on the container is saved unless its class name
            // contains a fixed package prefix. A missing listener is only logged.
            View.OnClickListener devListener = getListenerFromView(containerView);
            if (devListener == null)
                ErrorLogger.debug("DefNativeAdAdapterImpl dev listener is not exist");
            if (devListener != null && !devListener.getClass().getName().contains("com.bytedance.sdk.openadsdk")) {
                saveDevViewListener((ViewGroup) containerView, devListener);
                ErrorLogger.debug("DefNativeAdAdapterImpl save dev listener");
            }
        }
        // The base class runs after the 10/11 choice, so shown is read before the base class
        // handles this show.
        super.onAdShowed(containerView, isPreRendered, showType);
    }

    @Override
    public void onComClick(Point downPoint, int action) {
        // This path acts only when a component exists and the source type is "0"; every other type
        // is ignored.
        if (!hasComponent())
            return;
        final String type = ((NativeAdBean) adData.getAdData()).getSourceType();
        if (type.equals("0")) {
            ErrorLogger.log(new StringBuilder()
                    .append("广告点击:")
                    .append(adData.getExt().getAdTitle())
                    .append("\n")
                    .append("位置:")
                    .append(adData.getExt().getPosition())
                    .toString());
            // Event 22 goes both to the tracker and to the reporter. The reporter uses the down
            // point and trigger type 1, and the tracker is handed to reportClick instead of being
            // sent here.
            final AdEventTracker tracker = new AdEventTracker(adData.getInfo(), 22, 0, action)
                    .setCacheType(cacheType);
            if (hasVideo()) {
                tracker.setVideoPosition(videoPosition);
            }
            NativeEventReporter eventHandler = new NativeEventReporter(22, materialInfo, adData.getAdData(), 0);
            if (downPoint != null) {
                eventHandler.setPosition(downPoint.x, downPoint.y);
            }
            eventHandler.setTriggerType(1);
            eventHandler.send();
            reportClick(tracker);
        }
    }

    @Override
    public void onAdClosed(int closeType) {
        super.onAdClosed(closeType);
        if (adData.getExt().getAdType() == 0) {
            new NativeEventReporter(31, materialInfo, adData.getAdData()).send();
        }
    }

    @Override
    public void onAdClosed(int closeType, String downX, int downY) {
        super.onAdClosed(closeType, downX, downY);
        // The close info carries closeType and downX; downY is passed only to the base class.
        if (adData.getExt().getAdType() == 0) {
            new NativeEventReporter(31, materialInfo, adData.getAdData())
                    .setCloseInfo(closeType, downX).send();
        }
    }

    @Override
    public void onAdClick(final Activity activity, View containerView, final int action, final ActionCallBack callBack, Point downPoint, Point upPoint) {
        if (adData == null)
            return;
        final String type = ((NativeAdBean) adData.getAdData()).getSourceType();
        if (type.equals("0")) {
            // Material types 0 and 1 are written to disk before click handling. Any ad with a
            // non-empty cache key is also put into ResponseCache, where handleClick can look it
            // up.
            switch (adData.getAdData().getMaterialType()) {
                case 0:
                case 1:
                    ResponseCache.writeToDisk(adData);
                    break;
            }
            if (!TextUtils.isEmpty(adData.getAdData().getCacheKey())) {
                ResponseCache.put(adData);
            }

            ErrorLogger.log(new StringBuilder()
                    .append("广告点击:")
                    .append(adData.getExt().getAdTitle())
                    .append("\n")
                    .append("位置:")
                    .append(adData.getExt().getPosition())
                    .toString());
            // Event 21 records the converted action, the picker time, the click points, the cache
            // type and the ad type.
            AdEventTracker tracker = new AdEventTracker(adData.getInfo(), 21, convertAction(action),
                    mPickerTime)
                    .setClickPoints(containerView, downPoint, upPoint).setCacheType(cacheType).setAdType(adData.getExt().getAdType());
            if (hasVideo()) {
                tracker.setVideoPosition(videoPosition);
            }
            tracker.send();
            // Only ad type 0 sends the reporter event. It uses the up point and trigger type 0,
            // unlike the component click, which uses the down point and trigger type 1.
            if (adData.getExt().getAdType() == 0) {
                NativeEventReporter eventHandler = new NativeEventReporter(21, materialInfo, adData.getAdData(), action);
                eventHandler.setTriggerType(0);        //点击触发方式
                if (upPoint != null) {
                    eventHandler.setPosition(upPoint.x, upPoint.y);
                }
                eventHandler.send();
            }
            // For source type "0", handleClick runs at once, without any redirect resolution.
            handleClick(activity, action, callBack);
        } else if (type.equals("203")) {
            super.onAdClick(activity, containerView, action, callBack, downPoint, upPoint);
            if (adData == null)
                return;
            if (adData.getExt().getAdType() == 0) {
                NativeEventReporter eventHandler = new NativeEventReporter(21, materialInfo, adData.getAdData(), action);
                if (upPoint != null) {
                    eventHandler.setPosition(upPoint.x, upPoint.y);
                }
                eventHandler.send();
            }
            List<String> urls = new ArrayList<>();
            if (TextUtils.isEmpty(targetUrl)) {
                targetUrl = adData.getAdData().getExtInfo().url;
            }
            urls.add(targetUrl);
            // The redirect chain is built from the single target URL and the click positions, and
            // RedirectManager follows it asynchronously.
            List<String> chainUrls = ((ClickUrlBuilder) new ClickUrlBuilder().setUrls(urls))
                    .setClickInfo(adData, containerView, downPoint, upPoint)
                    .build();
            new RedirectManager(adData, chainUrls).setCallBack(new RedirectManager.RedirectCallBack() {
                @Override
                public void onRedirected(String finalUrl, String packName) {
                    // The ad's JSON gets the begin-download, finish-download and install URL lists
                    // under tk_dl_begin, tk_dl_done and tk_ins before
                    // ResponseCache.update(adData).
                    JSONObject origin = adData.getJson();
                    List<String> begins = adData.getAdData().getExtData().getDownloadBeginUrls();
                    JSONArray beginArr = new JSONArray();
                    for (int i = 0; i < begins.size(); i++) {
                        beginArr.put(begins.get(i));
                    }
                    JsonUtils.put(origin, "tk_dl_begin", beginArr);

                    List<String> dones = adData.getAdData().getExtData().getDownloadDoneUrls();
                    JSONArray doneArr = new JSONArray();
                    for (int i = 0; i < dones.size(); i++) {
                        doneArr.put(dones.get(i));
                    }
                    JsonUtils.put(origin, "tk_dl_done", doneArr);

                    List<String> installs = adData.getAdData().getExtData().getInstallUrls();
                    JSONArray installArr = new JSONArray();
                    for (int i = 0; i < installs.size(); i++) {
                        installArr.put(installs.get(i));
                    }
                    JsonUtils.put(origin, "tk_ins", installArr);

                    ResponseCache.update(adData);
                    if (targetUrl.equals(adData.getAdData().getExtInfo().url)) {
                        JSONObject innerJson = new JSONObject();
                        JsonUtils.put(innerJson, "path", finalUrl);
                        AdExt ext = new AdExt();
                        ext.url = finalUrl;
                        ext.extra = innerJson;
                        adData.getAdData().setExtInfo(ext);
                    }
                    handleClick(activity, action, callBack);
                }

                @Override
                public void onFailed() {
                    // handleClick reads the ad from the cache, as after onRedirected
                    ResponseCache.update(adData);
                    handleClick(activity, action, callBack);
                }
            }).start();
        }
    }

    @Override
    public void onVideoChanged(View containerView, int eventType, int progress, int duration) {
        ErrorLogger.debug(new StringBuilder().append("onVideoChanged,status:").append(eventType).append(" currentPosition:").append(progress)
                .append("  view:").append(containerView).toString());
        if (!hasVideo()) {
            return;
        }
        // Every event, not just the listed ones, is sent as a reporter event using the event type
        // as its code, and afterwards passed to the base class.
        videoPosition = progress;
        new NativeEventReporter(eventType, materialInfo, adData.getAdData()).send();
        switch (eventType) {
            case 81: // 视频开始
                ErrorLogger.debug(new StringBuilder().append("onVideoChanged,VideoStart dsp id:").append(adData.getAdData().getDspId())
                        .append(" isFirstStart:").append(firstVideoStart).toString());
                // The tracker is created only when video tracking is enabled for the ad.
                // firstVideoStart keeps replays from creating a second one.
                if (adData.getAdData().isVideoTrackEnabled() && firstVideoStart) {
                    videoTracker = new VideoTracker(adData.getAdData().getExtData())
                            .start(containerView);
                    firstVideoStart = false;
                }
                break;
            case 82:
                reportVideoProgress(progress);
                break;
            // Event 85 stops and drops the tracker, then falls through to 84: it reports the final
            // progress and resets lastProgressSecond to -1, so a replay reports every threshold
            // again.
            case 85:
                if (videoTracker != null)
                    videoTracker.stop();
                videoTracker = null;
                // 继续执行 84 的处理
            case 84:
                reportVideoProgress(progress);
                lastProgressSecond = -1;
                break;
            default:
                break;
        }
        super.onVideoChanged(containerView, eventType, progress, duration);
    }

    @Override
    public void updateVideoProgress(int currentPosition) {
        ErrorLogger.debug(new StringBuilder().append("updateVideoProgress, currentPosition:").append(currentPosition)
                .toString());
        // Both progress paths update videoPosition and report only when the ad has video.
        if (!hasVideo()) {
            return;
        }
        videoPosition = currentPosition;
        reportVideoProgress(currentPosition);
    }

    @Override
    public boolean isPreCache() {
        if (adData == null) return false;
        // Only ad type 1 counts as pre-cached; a null adData gives false.
        if (adData.getExt().getAdType() == 1)
            return true;
        return false;
    }

    private void reportVideoProgress(int currentPosition) {
        // Positions at or before the last report are ignored, so repeated or backward seeks send
        // nothing.
        if (currentPosition <= lastProgressSecond) {
            return;
        }

        List<ReportUrls> reportUrlsList = materialInfo.getProgressUrls();
        for (int i = 0; i < reportUrlsList.size(); i++) {
            ReportUrls reportUrls = reportUrlsList.get(i);
            // Each ReportUrls.type is a threshold in seconds, and it fires when crossed within
            // (last, current]. With last 4000, current 5200 and types 5 and 10, only 5 fires; a
            // later call at 10100 fires 10.
            if (lastProgressSecond < (reportUrls.type * 1000L) && (reportUrls.type * 1000L) <= currentPosition) {
                NativeEventReporter eventHandler = new NativeEventReporter(80, materialInfo, adData.getAdData());
                eventHandler.setUrls(reportUrls.urls);
                eventHandler.send();
            }
        }
        // The marker advances even when no threshold was crossed.
        lastProgressSecond = currentPosition;
    }
}
