/*
 * Builds one ad request for the own network or the GDT API and turns its response into ads. The
 * constructor picks the endpoint from the source type and keeps the request id and paging values;
 * buildBody serializes the request info and paging into a JSON body; parseResponse maps the reply
 * to a RequestResult. A non-zero code and an empty ad list each become a failure holder, otherwise
 * every ad is enriched with a torchext object and a cache key and wrapped. Any exception while
 * parsing turns the whole response into the JSON error 11000002, whatever ads were already read.
 */
package com.ak.torch.plak.params;

import com.ak.base.app.AppContext;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.TorchExt;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.callback.RequestResult;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.core.cache.CacheKeys;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.request.BaseRequestTask;
import com.ak.torch.plak.bean.PlakAd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad request of the own network (source type 1; the GDT API, source type 2, speaks the same format
 * at its own url). Posts the request as UTF-8 JSON and reads
 * {"code":0,"msg":"","conf_extend":{"exp_ids":[..]},"ads":[ad,...]}; each ad gets its "torchext"
 * and cache "key" here, then becomes a PlakAd (or the factory's type-2 ad).
 */
public final class AdRequestParams extends BaseRequestTask {
    /**
     * Sent as reqid, and also written into each ad's torchext and cache key, so ads from one
     * response share it.
     */
    private final String requestId;
    private final int pageIndex;
    private final int pageSize;
    private final String posId;

    public AdRequestParams(AdRequest adRequest, String requestId, int pageIndex, int pageSize, String posId) {
        // Source type 2 posts to the GDT API url; every other source type posts to the own ad
        // server.
        super(adRequest, adRequest.getSourceType() == 2 ? GlobalConfig.gdtApiUrl : GlobalConfig.adServerUrl);
        this.requestId = requestId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public byte[] buildBody() {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "reqid", requestId);
        JsonUtils.put(body, "agspaceid", requestInfo.getAdSpaceId());
        JsonUtils.put(body, "appkey", requestInfo.getTemplate().getAppKey());
        JsonUtils.put(body, "plid", requestInfo.getSourceType());
        JsonUtils.put(body, "spaceid", requestInfo.getTemplate().getSpaceId());
        JsonUtils.put(body, "displaytype", requestInfo.getMode());
        JsonUtils.put(body, "adcount", requestInfo.limitAdCount(100));
        JsonUtils.put(body, "sizes", requestInfo.getAdSpace().getmSizes());
        JsonUtils.put(body, "testid", requestInfo.getExtArray());
        JsonUtils.put(body, "pageindex", pageIndex);
        JsonUtils.put(body, "pagesize", pageSize);
        JsonUtils.put(body, "posid", posId);
        JsonUtils.put(body, "apppkg", AppContext.get().getPackageName());
        JsonUtils.put(body, "sdkv", GlobalConfig.getSdkVersion());
        // Encoded as UTF-8 explicitly so that non-ASCII values do not depend on the device's
        // default charset.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public RequestResult parseResponse(byte[] response) {
        RequestResult result = new RequestResult();
        try {
            JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
            // Read before the code check, so the conf_extend object comes back even with a failure
            // holder; it is null when the reply has none.
            result.response = json.optJSONObject("conf_extend");
            // A reply without a code reads as -1 and is treated as a failure with the reply's msg.
            int code = json.optInt("code", -1);
            JSONArray ads = JsonUtils.getJsonArray(json, "ads");
            if (code != 0) {
                result.holder = failure(code, json.optString("msg"));
            } else if (ads.length() == 0) {
                // A successful code with no ads is reported as an empty result, code 11000005,
                // rather than as a failure of the request.
                result.holder = emptyAd(11000005);
            } else {
                int type = requestInfo.getSourceType();
                List<AdBase> list = new ArrayList<>();
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    // The index i records the ad's position in the reply; the timestamp is taken
                    // per ad.
                    TorchExt torchExt = new TorchExt(requestInfo.getTemplate().getAppKey(), requestInfo.getAdSpaceId(),
                            requestInfo.getTemplate().getSpaceId(), requestId, TimeUtils.now(), i,
                            ad.optInt("adtype", 0), requestInfo.getMode(), requestInfo.getExtArray());
                    // title and app of the ad, for the logs and reports that read them from torchext
                    JSONObject app = ad.has("app") ? ad.getJSONObject("app") : new JSONObject();
                    // getJSONObject throws when an ad has no material, which sends the whole
                    // response to the catch below, while a missing app section is tolerated
                    // through the empty object above.
                    JsonUtils.put(torchExt.getJson(), "title", ad.getJSONObject("material").optString("title"));
                    JsonUtils.put(torchExt.getJson(), "appname", app.optString("app_name"));
                    JsonUtils.put(torchExt.getJson(), "pkgname", app.optString("app_pkg"));
                    // Written into the ad JSON itself before wrapping, so the ad bean reads key
                    // and torchext from the same object.
                    ad.put("torchext", torchExt.getJson());
                    // Built from the source type, request id plus adid, and the 1-based position;
                    // example: the second ad, adid "a7", in request "r1" of source type 1 gets
                    // buildKey(1, "r1a7", 2).
                    ad.put("key", CacheKeys.buildKey(type, requestId + ad.optString("adid"), i + 1));
                    // Source type 2 ads come from the factory; all others become PlakAd.
                    list.add(type == 2 ? AdFactory.getInstance().create(2, ad) : new PlakAd(ad));
                }
                result.holder = new ValueHolder<>();
                result.holder.value = list;
            }
        } catch (Exception e) {
            // Replaces any holder already set; result.response keeps conf_extend when it was read
            // before the failure.
            result.holder = jsonError(11000002);
        }
        return result;
    }
}
