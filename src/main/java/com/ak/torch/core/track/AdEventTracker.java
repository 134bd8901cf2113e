/*
 * Gathers the fields of one tracking event in a JSON object and sends them to ReportClient as a
 * "track" report. A constructor seeds the fields for one kind of record: an ad event from an
 * AdItem, a bare space id, or a strategy or platform-space result. Chained setters then add fields
 * and return the same tracker, and send() or report() fires it. Many setters are aliases of one
 * another, and keys such as source, start, url and err_msg are written by more than one setter.
 */
package com.ak.torch.core.track;

import android.graphics.Point;
import android.view.View;

import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.core.report.ReportClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One event report: the ad's tracking record plus the fields set on it, sent to the report
 * endpoint by send()/report().
 */
public class AdEventTracker {
    /**
     * Owned by this tracker; every setter writes here, and send() hands the whole object to the
     * report.
     */
    private final JSONObject fields = new JSONObject();

    /**
     * event is the event code (10 show, 21 click, 31 close, 81-85 video, ...); value carries the
     * event's figure (show type, click source, close type, duration, ...).
     */
    public AdEventTracker(AdItem item, int event, int flag, int value) {
        // The ad's own source type goes under "source" here; setSourceType and report(int, ...)
        // write the same key.
        put("event", event).put("flag", flag).put("value", value)
                .put("adkey", item.getAdKey()).put("spaceid", item.getAdSpaceId())
                .put("torch_spaceid", item.getTorchSpaceId()).put("position", item.getPosition())
                .put("source", item.getSourceType()).put("reqid", item.getSourceTag())
                .put("stage", item.getStage()).put("cached", item.isCached()).put("ext", item.getExtArray());
    }

    public AdEventTracker(String adSpaceId) {
        put("spaceid", adSpaceId);
    }

    /**
     * Final strategy result (kind 2).
     */
    public AdEventTracker(String adSpaceId, String plSpaceId, String appKey, int plId, String requestId,
                          int kind, int mode, JSONArray testIds) {
        // Builds on the same private base as the kind-0 constructor and adds only appkey and plid;
        // kind and mode come from the caller.
        this(adSpaceId, plSpaceId, requestId, kind, mode, testIds);
        put("appkey", appKey).put("plid", plId);
    }

    /**
     * Result of one platform space (kind 0).
     */
    public AdEventTracker(String adSpaceId, String plSpaceId, int plId, int templateType, String requestId,
                          int kind, int mode, JSONArray extArray) {
        // The last array goes under "ext" through the base, just as testIds does in the kind-2
        // constructor.
        this(adSpaceId, plSpaceId, requestId, kind, mode, extArray);
        put("plid", plId).put("template", templateType);
    }

    private AdEventTracker(String adSpaceId, String plSpaceId, String requestId, int kind, int mode, JSONArray ext) {
        put("spaceid", adSpaceId).put("pl_spaceid", plSpaceId).put("reqid", requestId)
                .put("kind", kind).put("mode", mode).put("ext", ext);
    }

    /**
     * Returns this so the setters can chain; every write goes through JsonUtils.put.
     */
    private AdEventTracker put(String key, Object value) {
        JsonUtils.put(fields, key, value);
        return this;
    }

    public void send() {
        // Sends the fields as they are now, so a tracker can be sent again after more setters have
        // run.
        ReportClient.report("track", fields);
    }

    /**
     * Same as send(). This differs from report(int, ...), which only adds fields and still needs a
     * later send().
     */
    public void report() {
        send();
    }

    /**
     * Fills source, start, status, cost and err_msg but sends nothing; the caller still has to
     * call send() or report().
     */
    public AdEventTracker report(int sourceType, long startTime, int status, String error, long costMs) {
        return setSourceType(sourceType).put("start", startTime).put("status", status).put("cost", costMs)
                .put("err_msg", error);
    }

    /**
     * err_code and err_msg are set through setError, so they land on the same keys withError uses.
     */
    public AdEventTracker withParams(int strategyPlId, int adCount, int positionCount, int failed, int errCode,
                                     String errMsg, long costMs, long saveTime) {
        return put("strategy_plid", strategyPlId).put("adcount", adCount).put("positions", positionCount)
                .put("failed", failed).setError(errCode, errMsg).put("cost", costMs).put("save_time", saveTime);
    }

    public AdEventTracker withType(int type) {
        return put("restype", type);
    }

    public AdEventTracker withExt(JSONObject ext) {
        return put("res", ext);
    }

    public AdEventTracker setResult(int code, String tag) {
        return put("result", code).put("result_tag", tag);
    }

    public AdEventTracker setTrackType(int trackType) {
        return put("track_type", trackType);
    }

    public AdEventTracker setCacheType(int cacheType) {
        return put("cache_type", cacheType);
    }

    public AdEventTracker setRenderType(int renderType) {
        return put("render_type", renderType);
    }

    public AdEventTracker setPredicted(boolean predicted) {
        return put("predicted", predicted);
    }

    /**
     * The view size and the touch points; a null point is left out.
     */
    public AdEventTracker setClickInfo(View view, Point down, Point up) {
        if (view != null) {
            put("width", view.getWidth()).put("height", view.getHeight());
        }
        // Points are sent as "x,y" text; for example, a touch at (120, 480) becomes "120,480".
        return put("down", down == null ? null : down.x + "," + down.y).put("up", up == null ? null : up.x + "," + up.y);
    }

    public AdEventTracker setClickPoints(View view, Point down, Point up) {
        return setClickInfo(view, down, up);
    }

    public AdEventTracker setCloseType(int closeType) {
        return put("close_type", closeType);
    }

    public AdEventTracker setVideoProgress(int progress) {
        return put("progress", progress);
    }

    /**
     * setVideoPosition, setProgress and setVideoProgress all write "progress".
     */
    public AdEventTracker setVideoPosition(int position) {
        return setVideoProgress(position);
    }

    public AdEventTracker setProgress(int progress) {
        return setVideoProgress(progress);
    }

    public AdEventTracker setAdType(int adType) {
        return put("adtype", adType);
    }

    public AdEventTracker setSourceType(int sourceType) {
        return put("source", sourceType);
    }

    /**
     * Writes "start", the key that report(int, ...) and setPageTime also use.
     */
    public AdEventTracker setLoadTime(boolean success, long start, long end) {
        return put("success", success).put("start", start).put("end", end);
    }

    public AdEventTracker withError(int code, String msg) {
        return put("err_code", code).put("err_msg", msg);
    }

    public AdEventTracker setError(int code, String msg) {
        return withError(code, msg);
    }

    public AdEventTracker setFlag(int flag) {
        return put("flag", flag);
    }

    /**
     * kind: 0 apk, 1 deep link, 2 phone call.
     */
    public AdEventTracker setInvoke(String target, int kind) {
        return put("invoke", target).put("invoke_type", kind);
    }

    public AdEventTracker setPageUrls(String current, String previous) {
        return put("url", current).put("prev_url", previous);
    }

    public AdEventTracker withPageUrls(String current, String previous) {
        return setPageUrls(current, previous);
    }

    public AdEventTracker setNavigation(String from, String to, int hasGesture, int isRedirect) {
        // The argument order is swapped: to becomes url and from becomes prev_url, so going from A
        // to B gives url B and prev_url A.
        return setPageUrls(to, from).put("gesture", hasGesture).put("redirect", isRedirect);
    }

    public AdEventTracker withNavigation(String from, String to, int hasGesture, int isRedirect) {
        return setNavigation(from, to, hasGesture, isRedirect);
    }

    /**
     * startMs -1 means the page was just resumed and no time has passed yet.
     */
    public AdEventTracker setPageTime(String url, long startMs) {
        // Writes "url" as setPageUrls does and "start" as setLoadTime does.
        return put("url", url).put("start", startMs);
    }

    public AdEventTracker withPageTime(String url, long startMs) {
        return setPageTime(url, startMs);
    }

    public AdEventTracker setExtId(String extId) {
        return put("ext_id", extId);
    }

    public AdEventTracker setPackageName(String packageName) {
        return put("pkg_name", packageName);
    }

    /**
     * Marks the report as one whose click action ran (a phone call).
     */
    public void markAction() {
        // Adds action 1 without sending; it returns void, so it ends a chain.
        put("action", 1);
    }
}
