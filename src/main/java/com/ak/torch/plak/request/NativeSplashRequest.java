/*
 * Fetches a splash ad online and delivers at most one TorchNativeSplashAd to the listener.
 * request() fails at once with code 11000004 when there is no connection; otherwise it submits a
 * SplashTask to TaskManager that runs getOnlineAd. getOnlineAd drives RequestHandler with an
 * anonymous callback, and resolveOnlineAd picks the ad. The first bean whose valid date is empty
 * or today decides the outcome: it succeeds only if its video is absent or already a file URL, and
 * otherwise queues a video download and fails.
 */
package com.ak.torch.plak.request;

import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.base.task.TaskManager;
import com.ak.executor.task.SplashTask;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.callback.AdLoadCallback;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.adapter.SplashRequestAdapter;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.loader.splash.WifiDownloadManager;
import com.ak.torch.core.request.RequestHandler;
import com.ak.torch.plak.express.LinkedImageAdAdapter;
import com.ak.torch.plak.params.AdRequestParams;
import com.ak.torch.videoplayer.VideoRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeSplashRequest implements SplashRequestAdapter {
    /**
     * Only used in the log line written by request().
     */
    private int adType;
    private AdRequest adSlot;
    private AdRequestCallback<TorchNativeSplashAd> listener;
    private int pageIndex;
    private int pageSize;
    private String posId;

    public NativeSplashRequest(AdRequest adSlot, int adType, AdRequestCallback<TorchNativeSplashAd> listener, int pageIndex, int pageSize, String posId) {
        this.adSlot = adSlot;
        this.adType = adType;
        this.listener = listener;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    @Override
    public final void request() {
        ErrorLogger.log("AkNativeSplashRequestAdapter request " + this.adType);
        // Without a connection no task is submitted and the failure is reported straight from
        // request().
        if (NetworkUtils.isNetworkConnected()) {
            ErrorLogger.log("AkNativeSplashRequestAdapter parallel ");
            TaskManager.getInstance().submit(new SplashTask("online_splash", 1) {
                @Override
                public void run() {
                    ErrorLogger.log("AkNativeSplashRequestAdapter run ");
                    getOnlineAd(NativeSplashRequest.this);
                }
            });
            return;
        }
        this.listener.onFailure(11000004, "network not connected");
    }

    private static void getOnlineAd(final NativeSplashRequest splashRequest) {
        ErrorLogger.log("AkNativeSplashRequestAdapter getOnlineAd");
        // The method is static, so the anonymous callback reaches the listener and slot only
        // through the splashRequest argument.
        RequestHandler handler = new RequestHandler(new AdRequestParams(splashRequest.adSlot, splashRequest.adSlot.getRequestId(), splashRequest.pageIndex, splashRequest.pageSize, splashRequest.posId), new AdLoadCallback() {
            private List<Integer> expIds;

            @Override
            public void onAdsLoaded(List<AdBase> ads) {
                ErrorLogger.log("AkNativeSplashRequestAdapter onRequestSuccessed");
                // resolveOnlineAd signals success as Mode.FIRST with a value, and failure as
                // Mode.SECOND with a code and tag, which go straight to onFailure.
                ValueHolder<TorchNativeSplashAd> result = NativeSplashRequest.resolveOnlineAd(splashRequest, ads);
                if (result.mode == ValueHolder.Mode.FIRST) {
                    TorchNativeSplashAd nativeSplashAd = result.value;
                    nativeSplashAd.getINativeAdapter().getAdBean();
                    splashRequest.listener.onSuccess(new AdRequestCallback.Result<>(result.value));
                } else {
                    splashRequest.listener.onFailure(result.code, result.tag);
                }
            }

            @Override
            public void onResponse(JSONObject conf_extend) {
                ErrorLogger.log("AkNativeSplashRequestAdapter onAdSourceConvert");
                // Same handling as the native request: a null conf_extend leaves an empty list,
                // and each exp_ids entry is read with optInt.
                this.expIds = new ArrayList();
                if (conf_extend != null) {
                    JSONArray exp_ids = JsonUtils.getJsonArray(conf_extend, "exp_ids");
                    for (int i = 0; i < exp_ids.length(); ++i) {
                        this.expIds.add(exp_ids.optInt(i));
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                ErrorLogger.log("AkNativeSplashRequestAdapter onRequestFailed");
                splashRequest.listener.onFailure(code, msg);
            }
        });
        handler.execute();
    }

    /**
     * Beans are scanned in order, and the first one valid for today ends the scan either way.
     * Example: with beans dated yesterday, today and today, the second decides; if its video is a
     * remote URL the result is failure 11000014, even if the third bean has no video.
     */
    private static ValueHolder<TorchNativeSplashAd> resolveOnlineAd(NativeSplashRequest splashRequest, List<AdBase> ads) {
        ValueHolder<TorchNativeSplashAd> result = new ValueHolder();
        Iterator iterator = ads.iterator();

        while (iterator.hasNext()) {
            AdBase adBase = (AdBase) iterator.next();
            AdBase adBean = adBase;
            String validDate = adBase.getAdData().getValidDate();
            // An empty validDate counts as valid on any day; otherwise it must equal today's date
            // in year-month-day form.
            if (TextUtils.isEmpty(validDate) || TimeUtils.format("yyyy-MM-dd").equals(validDate)) {
                AdAdapter adapter = new LinkedImageAdAdapter(splashRequest.adSlot.getPlSpace(), adBean);

                String video = adapter.getContent().optString("video", "");
                if (video.equals("") || video.startsWith("file://")) {
                    ErrorLogger.log("online splash return");
                    result.mode = ValueHolder.Mode.FIRST;
                    result.value = new TorchNativeSplashAd(adapter);
                    // Video ads are cached to disk and registered under the adapter key before
                    // returning, as on the native path.
                    if (adapter.hasVideo()) {
                        ResponseCache.writeToDisk(adBean);
                        VideoRegistry.register(adapter.getKey(), adapter);
                    }
                    return result;
                }

                ErrorLogger.log("online splash video downloading..");
                result.mode = ValueHolder.Mode.SECOND;
                result.tag = "online splash video not offline file";
                result.code = 11000014;

                String video_md5 = adapter.getContent().optString("video_md5", "");
                // The remote video is queued for download into the ad resource directory with its
                // md5, while the current request still fails with 11000014.
                WifiDownloadManager.getInstance().addTask(new WifiDownloadManager.DownloadTask(video, PathConfig.getAdResDir(), "", "", video_md5));
                return result;
            }
        }

        // Reached only when no bean has an empty or matching valid date, which includes an empty
        // list.
        result.mode = ValueHolder.Mode.SECOND;
        result.tag = "online splash validDate not today";
        result.code = 11000015;
        return result;
    }

}
