/*
 * Runs one ad fetch through RequestHandler and turns the returned AdBase beans into TorchNativeAd
 * objects for the listener. request() passes this object as the handler's load callback, so
 * onResponse, onAdsLoaded and onError are driven by the handler. Each bean is wrapped in an
 * ExpressNativeAdAdapter. Video ads are also written to the response cache and registered with
 * VideoRegistry under the adapter key. After the listener has the ads, preDownload checks the same
 * beans for app packages to fetch ahead of time.
 */
package com.ak.torch.plak.request;

import android.text.TextUtils;

import com.ak.base.utils.AppUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.callback.AdLoadCallback;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.request.RequestHandler;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.plak.express.ExpressNativeAdAdapter;
import com.ak.torch.plak.params.AdRequestParams;
import com.ak.torch.videoplayer.VideoRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeAdRequest implements AdLoadCallback, RenderSplashAd {
    private AdRequest adSlot;
    private AdRequestCallback<List<TorchNativeAd>> listener;
    /**
     * Experiment ids taken from the response's conf_extend, rebuilt from scratch on every
     * onResponse call.
     */
    private List<Integer> expIds;
    private int pageIndex;
    private int pageSize;
    private String posId;

    public NativeAdRequest(AdRequest adSlot, AdRequestCallback<List<TorchNativeAd>> listener, int pageIndex, int pageSize, String posId) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    @Override
    public final void request() {
        // The slot's own request id goes into the params alongside the paging values and position
        // id.
        RequestHandler handler = new RequestHandler(new AdRequestParams(adSlot, adSlot.getRequestId(), pageIndex, pageSize, posId), this);
        handler.execute();
    }

    @Override
    public final void onAdsLoaded(List<AdBase> adList) {
        List<TorchNativeAd> ads = new ArrayList<>();
        for (AdBase adBase : adList) {
            AdAdapter adapter = new ExpressNativeAdAdapter(adSlot.getPlSpace(), adBase);
            // Only video ads are written to the response cache and registered in VideoRegistry
            // under the adapter's key; other ads are just wrapped.
            if (adapter.hasVideo()) {
                ResponseCache.writeToDisk(adBase);
                VideoRegistry.register(adapter.getKey(), adapter);
            }
            ads.add(new TorchNativeAd(adapter));
        }
        listener.onSuccess(new AdRequestCallback.Result<>(ads));
        // Called after listener.onSuccess returns, so the pre-download checks run only once the
        // ads have been delivered.
        preDownload(adList);
    }

    @Override
    public final void onResponse(JSONObject conf_extend) {
        expIds = new ArrayList<>();
        // A null conf_extend leaves the list empty rather than null; for exp_ids [3, 7] the list
        // becomes [3, 7], and optInt turns a non-numeric entry into 0.
        if (conf_extend != null) {
            JSONArray exp_ids = JsonUtils.getJsonArray(conf_extend, "exp_ids");
            for (int i = 0; i < exp_ids.length(); i++) {
                expIds.add(exp_ids.optInt(i));
            }
        }
    }

    /**
     * An ad is pre-downloaded only if every check passes: network type is 1, the ad is not null,
     * interaction type and platform id are both 1, it has a package name, download status is 0,
     * the package is listed in pre_dl_list, and the package is not installed.
     */
    private static void preDownload(List<AdBase> adList) {
        //预缓存
        if (NetworkUtils.getNetworkType() != 1) {
            // Any other network type skips the whole batch before a single bean is looked at.
            return;
        }
        for (AdBase bean : adList) {
            if (bean == null) {
                continue;
            }
            if (bean.getAdData().getInteractionType() != 1) {
                continue;
            }
            if (TextUtils.isEmpty(bean.getAdData().getAppInfo().packageName)) {
                continue;
            }
            if (bean.getAdData().getTemplateType() != 1) {
                continue;
            }
            if (bean.getExt().getDownloadStatus() != 0) {
                continue;
            }
            // The switch is read again for each bean that passed the earlier checks; the empty
            // default means no package qualifies, so nothing is pre-downloaded.
            String pre_dl_list = CloudSwitchCache.getSwitchString("pre_dl_list", "");
            List<String> list = null;
            if (!TextUtils.isEmpty(pre_dl_list)) {
                list = new ArrayList();
                list.addAll(Arrays.asList(pre_dl_list.split(",")));
            }
            if (list == null || list.size() <= 0) {
                continue;
            }
            // Matching is exact against the comma-split entries: "a,b" gives [a, b], but "a, b"
            // gives [a, " b"], and the leading space stops b from matching.
            if (list.contains(bean.getAdData().getAppInfo().packageName) && !AppUtils.isInstalled(bean.getAdData().getAppInfo().packageName)) {
                //符合条件 可下载， 需要回调
                AdFactory.getInstance().invoke(8003, bean);
            }
        }
    }

    @Override
    public final void onError(int code, String msg) {
        listener.onFailure(code, msg);
    }
}
