/*
 * Decides, for one space id, which Strategy to hand back through a callback together with a
 * category code and the time spent. It checks sources in this order: the SDK-ready short-circuit,
 * the test config in GlobalConfig.adConfigCache, a cached strategy file that is still valid, and
 * finally a network request. A successful response is stamped with save_time and written to the
 * cache file for later validity checks. Any network failure, or a reply that cannot be parsed,
 * falls back to the cached file even if it has expired. The callback is stored only when the
 * request goes to the network, and the request listener methods report through it.
 */
package com.ak.torch.base.strategy;

import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.net.BaseRequest;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.RequestListener;
import com.ak.base.net.RequestManager;
import com.ak.base.net.RequestTask;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.CommonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.ScreenUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StrategyRequester implements RequestListener {

    private String spaceId;
    /**
     * Set only just before a network request, so the listener methods below report nothing for a
     * requester that was answered synchronously.
     */
    private StrategyCallback callback;
    /**
     * Taken after the test-config check and before reading the cache; the network and fallback
     * paths report elapsed time from it, while earlier answers report 0.
     */
    private long requestStartTime;
    /**
     * Sent as displaytype and stays 0 unless setDisplayType is called before the request is built.
     */
    private int displayType;

    public StrategyRequester(String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * Categories used here: 1 online result, 2 valid cache, 3 cache used after a network problem,
     * 4 nothing available, 5 test config, 6 skipped because GlobalConfig.sdkReady is set.
     */
    public interface StrategyCallback {
        void onStrategyResult(Strategy strategy, int category, long costTime);
    }

    public final void requestStrategy(StrategyCallback callback) {
        // When sdkReady is true, no strategy is looked up and the caller gets null with category
        // 6.
        if (GlobalConfig.sdkReady) {
            ErrorLogger.warn("StrategyRequester request test ad,not request strategy");
            callback.onStrategyResult(null, 6, 0L);
            return;
        }
        Strategy mockData = null;
        JSONObject testStrategyJson = GlobalConfig.adConfigCache.get(spaceId);
        if (null != testStrategyJson) {
            // A test entry that fails to parse gives null, so the normal cache and network path
            // still runs.
            mockData = parseStrategy(testStrategyJson.toString());
        }
        ErrorLogger.warn("StrategyRequester request mockData " + mockData);
        if (null != mockData) {
            callback.onStrategyResult(mockData, 5, 0L);
            return;
        }

        Strategy localStrategy;
        this.requestStartTime = System.currentTimeMillis();
        String localStrategyStr = readLocalStrategy(this.spaceId);
        localStrategy = parseStrategy(localStrategyStr);
        ErrorLogger.warn("StrategyRequester local  " + localStrategy);

        if (null != localStrategy) {

            ErrorLogger.warn("StrategyRequester local  " + localStrategy.saveTime + "  " + localStrategy.validityPeriod);
        }
        // A cached strategy stays valid while saveTime plus validityPeriod is not earlier than
        // now; e.g. saved at 1000 with validity 600000 it is used up to time 601000 and refetched
        // after that.
        if (null != localStrategy && localStrategy.saveTime + localStrategy.validityPeriod >= System.currentTimeMillis()) {
            ErrorLogger.warn("StrategyRequester request local valid ");
            callback.onStrategyResult(localStrategy, 2, 0L);
            return;
        }
        this.callback = callback;
        getOnlineData(this);
    }


    /**
     * Returns the raw cache file contents for the space, or an empty string if reading throws
     * IOException, which parseStrategy then turns into null.
     */
    private static String readLocalStrategy(String spaceId) {
        // 获取策略缓存
        String localStrategy = "";
        try {
            localStrategy = FileUtils.readFile(new File(PathConfig.getTcConFileFor(spaceId)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localStrategy;
    }

    /**
     * Returns null for empty input or on any parse error; a missing required key in the strategy
     * or in any single space discards the whole strategy. Optional keys default to ro 1, zjs 0, zk
     * 1, max_threshold 0, save_time 0 and a null testid or ext.
     */
    private static Strategy parseStrategy(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Strategy strategy = new Strategy();
            strategy.testIds = jsonObject.optJSONArray("testid");
            strategy.timeOut = jsonObject.getInt("time_out");
            strategy.finishSign = jsonObject.getInt("finish_sign");
            strategy.validityPeriod = jsonObject.getInt("validity_period");
            // A cache without save_time counts from time 0 and so has expired for any realistic
            // validity period.
            strategy.saveTime = jsonObject.optLong("save_time", 0);
            JSONArray array = jsonObject.getJSONArray("spaces");
            ArrayList<Strategy.Space> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject spaceObj = array.getJSONObject(i);
                Strategy.Space space = new Strategy.Space();
                space.plId = spaceObj.getInt("pl_id");
                space.appKey = spaceObj.getString("appkey");
                space.spaceId = spaceObj.getString("pl_spaceid");
                space.ro = spaceObj.optInt("ro", 1);
                space.zjs = spaceObj.optInt("zjs", 0);
                space.timeOut = spaceObj.getInt("time_out");
                space.adCount = spaceObj.getInt("adcount");
                space.ext = spaceObj.optJSONObject("ext");
                space.discount = spaceObj.optDouble("zk", 1);
                space.zjsNum = spaceObj.getInt("zjs_num");
                space.maxThreshold = spaceObj.optInt("max_threshold", 0);
                space.position = spaceObj.getInt("position");
                space.finishSign = spaceObj.getInt("finish_sign");
                list.add(space);
            }

            strategy.spaces = list;
            return strategy;
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }


    @Override
    public final void onRequestSuccess(int statusCode, byte[] data) {
        ErrorLogger.warn("StrategyRequester OnRequestListenerSuccess " + new String(data));
        Strategy strategy = null;
        try {
            // 拆掉外层
            JSONObject jsonObject = new JSONObject(new String(data));
            int code = jsonObject.optInt("code", -1);
            if (0 == code) {
                jsonObject = jsonObject.optJSONObject("data");
                // The stamp is written into the cached JSON so a later requestStrategy can tell
                // whether the cache is still within its validity period.
                jsonObject.putOpt("save_time", System.currentTimeMillis());
                strategy = parseStrategy(jsonObject.toString());
                if (strategy != null) {
                    try {
                        FileUtils.writeFile(new File(PathConfig.getTcConFileFor(this.spaceId)), jsonObject.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A non-zero or missing code, or data that does not parse, is handled like a failed
            // request.
            if (strategy == null) {
                useLocalStrategyFallback();
                return;
            }
            if (this.callback != null) {
                this.callback.onStrategyResult(strategy, 1, System.currentTimeMillis() - this.requestStartTime);
            }
        } catch (Exception e) {
            ErrorLogger.warn("StrategyRequester OnRequestListenerSuccess " + e.getMessage());
            useLocalStrategyFallback();
        }
    }


    @Override
    public final void onRequestFailed(BaseRequest request, int code) {
        ErrorLogger.warn("StrategyRequester OnRequestListenerFailed " + code);
        useLocalStrategyFallback();
    }

    @Override
    public final void onRequestException(BaseRequest request, Throwable throwable, String errMsg) {
        ErrorLogger.warn("StrategyRequester OnRequestListenerException " + errMsg);
        useLocalStrategyFallback();
    }

    /**
     * Cancellation invokes no callback.
     */
    @Override
    public final void onRequestCanceled(BaseRequest request) {
    }

    /**
     * Reads the cache again without checking its validity and reports category 3 with the cached
     * strategy or category 4 with null, plus the time since the request started.
     */
    private void useLocalStrategyFallback() {
        Strategy strategy;
        String lastCache = readLocalStrategy(this.spaceId);
        strategy = parseStrategy(lastCache);
        ErrorLogger.warn("StrategyRequester useLast " + strategy);
        if (null != this.callback) {
            if (null != strategy) {
                this.callback.onStrategyResult(strategy, 3, System.currentTimeMillis() - this.requestStartTime);
            } else {
                this.callback.onStrategyResult(null, 4, System.currentTimeMillis() - this.requestStartTime);
            }
        }
    }

    /**
     * One attempt only, with no retries and 3-second connect and read timeouts; if building or
     * queuing the request throws, the error is logged and no callback is made.
     */
    private void getOnlineData(RequestListener l) {
        ErrorLogger.warn("StrategyRequester request getOnlineData ");
        try {
            final String strategyUrl = GlobalConfig.strategyUrl;
            final HttpRequest request = new HttpRequest(strategyUrl, buildRequestParams());
            request.setRetryCount(0);
            request.setConnectTimeout(3000);
            request.setReadTimeout(3000);
            final RequestTask task = new RequestTask(request);
            task.setListener(l);
            RequestManager.getInstance().execute(task);
        } catch (final Throwable e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Collects app, SDK, device, network and screen details plus the space id and display type
     * into a JSON string; any exception while building it gives an empty string as the request
     * body.
     */
    private String buildRequestParams() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("pver", 1);
            jsonObject.put("agappkey", GlobalConfig.appKey);
            jsonObject.put("apppkg", AppContext.get().getPackageName());
            jsonObject.put("appvint", AppUtils.getAppVersionCode(AppContext.get().getPackageName()));
            jsonObject.put("sdkv", GlobalConfig.getSdkVersion());
            jsonObject.put("sdkcorev", "3140");
            jsonObject.put("os", 1);
            jsonObject.put("imd5", CommonUtils.getImeiMd5());
            jsonObject.put("net", NetworkUtils.getNetworkType());
            jsonObject.put("carrier", CommonUtils.getCarrier());
            jsonObject.put("model", CommonUtils.getModel());
            jsonObject.put("channelid", 7);
            jsonObject.put("androidid", CommonUtils.getAndroidId());
            jsonObject.put("time", String.valueOf(TimeUtils.getTimestamp()));
            jsonObject.put("dip", ScreenUtils.getDensity());
            jsonObject.put("sw", ScreenUtils.getScreenWidth());
            jsonObject.put("fp", GlobalConfig.getFingerPrint());
            jsonObject.put("so", ScreenUtils.getScreenOrientation());
            jsonObject.put("osv", CommonUtils.getOsVersion());
            jsonObject.put("sh", ScreenUtils.getScreenHeight());
            jsonObject.put("m2id", CommonUtils.getM2Id());
            jsonObject.put("serialid", String.valueOf(CommonUtils.getSerialId()));
            jsonObject.put("bssid", NetworkUtils.getBssid());
            jsonObject.put("appname", AppUtils.getAppName(AppContext.get().getPackageName()));
            jsonObject.put("brand", String.valueOf(CommonUtils.getBrand()));
            jsonObject.put("imsi", CommonUtils.getImsi());
            jsonObject.put("osvint", CommonUtils.getOsVersionInt());
            jsonObject.put("agspaceid", this.spaceId);
            jsonObject.put("isScreenLocked", CommonUtils.isScreenLocked());
            jsonObject.put("oaid", CommonUtils.getOaid());
            jsonObject.put("displaytype", displayType);
            return jsonObject.toString();
        } catch (final Exception e) {
            ErrorLogger.warn(e);
            return "";
        }
    }

    /**
     * Must be called before requestStrategy to affect the request, because the parameters are
     * built when the network request is created.
     */
    public final void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
