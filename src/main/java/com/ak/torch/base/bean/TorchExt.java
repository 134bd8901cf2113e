/*
 * Carries the request-side ext of one ad (app key, space ids, request id, creation time, index,
 * types and test ids) together with the JSON it maps to. One constructor reads a received JSON and
 * keeps that same object; the other builds a new JSON from its arguments. Because markCached and
 * markDlSource write into that object, the JSON that AdBase stores under "torchext" carries the
 * change. Several getters are aliases, such as getId for the request id and getParentId for the
 * torch space id.
 */
package com.ak.torch.base.bean;

import com.ak.base.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TorchExt {
    private String appKey;
    private String torchSpaceId;
    private String adSpaceId;
    private String reqId;
    private long createTime;
    private int adType;
    private int index;
    private int cacheType;
    private int displayType;
    private int dlSourceFrom;
    private JSONObject json;
    private JSONArray testIds;

    public TorchExt(JSONObject reqIdJson) {
        // With a null object, every field keeps its Java default (null strings, zeros) and json
        // stays null. getJson then returns a new empty object on each call, and getPackageName,
        // getAppName and getAdTitle return "".
        if (reqIdJson != null) {
            appKey = reqIdJson.optString("appkey", "");
            torchSpaceId = reqIdJson.optString("torchspaceid", "");
            adSpaceId = reqIdJson.optString("adspaceid", "");
            reqId = reqIdJson.optString("reqid", "");
            createTime = reqIdJson.optLong("createtime", 0);
            index = reqIdJson.optInt("index", 0);
            testIds = reqIdJson.optJSONArray("testId");
            // The defaults adtype 3 and displaytype 4 apply only when the object exists but lacks
            // the key.
            adType = reqIdJson.optInt("adtype", 3);
            displayType = reqIdJson.optInt("displaytype", 4);
            cacheType = reqIdJson.optInt("cacheType", 0);
            dlSourceFrom = reqIdJson.optInt("dl_source_from", 0);
            // When "testid_pro" is present it replaces testId, and a non-array value there leaves
            // testIds null.
            if (reqIdJson.has("testid_pro")) {
                testIds = reqIdJson.optJSONArray("testid_pro");
            }
            // The same object is kept, not copied, so the mark methods write into the caller's
            // JSON.
            this.json = reqIdJson;
        }
    }

    public TorchExt(String appKey, String torchSpaceId, String adSpaceId, String reqId, long createTime, int index, int adType, int displayType, JSONArray testIds) {
        this.appKey = appKey;
        this.torchSpaceId = torchSpaceId;
        this.adSpaceId = adSpaceId;
        this.reqId = reqId;
        this.createTime = createTime;
        this.adType = adType;
        this.index = index;
        // A built ext starts with cacheType 0 and dl_source_from 0, and both are written into the
        // new JSON below.
        this.cacheType = 0;
        this.displayType = displayType;
        this.testIds = testIds;

        this.json = new JSONObject();
        JsonUtils.put(this.json, "appkey", this.appKey);
        JsonUtils.put(this.json, "torchspaceid", this.torchSpaceId);
        JsonUtils.put(this.json, "adspaceid", this.adSpaceId);
        JsonUtils.put(this.json, "reqid", this.reqId);
        JsonUtils.put(this.json, "createtime", this.createTime);
        JsonUtils.put(this.json, "index", this.index);
        JsonUtils.put(this.json, "adtype", this.adType);
        JsonUtils.put(this.json, "testId", this.testIds);
        JsonUtils.put(this.json, "displaytype", this.displayType);
        JsonUtils.put(this.json, "cacheType", this.cacheType);
        JsonUtils.put(this.json, "dl_source_from", this.dlSourceFrom);
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getTorchSpaceId() {
        return torchSpaceId;
    }

    public final String getReqId() {
        return reqId;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final int getIndex() {
        return index;
    }

    public final String getAdSpaceId() {
        return adSpaceId;
    }

    public final JSONArray getTestIds() {
        return testIds;
    }

    public final int getAdType() {
        return adType;
    }

    public final int getCacheType() {
        return cacheType;
    }

    /**
     * AdBase copies getCacheType into AdItem's render type only when it builds the item, so
     * marking later does not change an existing AdItem.
     */
    public final void markCached() {
        cacheType = 1;
        JsonUtils.put(json, "cacheType", cacheType);
    }

    public final int getDisplayType() {
        return displayType;
    }

    public final int getDlSourceFrom() {
        return dlSourceFrom;
    }

    public final void markDlSource() {
        dlSourceFrom = 1;
        // Updates both the field and the stored json, like markCached.
        JsonUtils.put(json, "dl_source_from", dlSourceFrom);
    }

    /**
     * Logged as the ad's position.
     */
    public final int getPosition() {
        return index;
    }

    /**
     * Marks a click that may lead to a download; the same mark as markDlSource.
     */
    public final void markClicked() {
        markDlSource();
    }

    /**
     * Non-zero once a download came from a click, so no pre-download is started.
     */
    public final int getDownloadStatus() {
        // Returns 0 for a fresh ext and 1 after markClicked or markDlSource.
        return dlSourceFrom;
    }

    /**
     * Pre-cache group of the ad: its torch space.
     */
    public final String getParentId() {
        return torchSpaceId;
    }

    public final String getId() {
        return reqId;
    }

    // App and title values of the raw "torchext" JSON.
    public final String getPackageName() {
        return getJson().optString("pkgname", "");
    }

    public final String getAppName() {
        return getJson().optString("appname", "");
    }

    public final String getAdTitle() {
        return getJson().optString("title", "");
    }

    public final JSONObject getJson() {
        return json != null ? json : new JSONObject();
    }
}
