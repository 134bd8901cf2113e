/*
 * Wraps one ad JSON object as an AdInfo. The constructor reads the key, material, click action,
 * ext and app sections once into fields, and the remaining getters either return those fields or
 * read a value from the JSON on each call. One key string answers every identifier getter, and one
 * AdExt instance backs getAdBody, getExt and getAppInfo, so a change made through setAdBody shows
 * in all three. Event hooks create a NativeEventReporter over this ad's ExtData, which supplies
 * the tracking urls for each event type; ExtData's url is kept equal to ext.url both at
 * construction and after setAdBody.
 */
package com.ak.torch.plak.common;

import android.text.TextUtils;

import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.bean.AdExt;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.ClickInfo;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.bean.ExtData;
import com.ak.torch.base.bean.MaterialInfo;

import org.json.JSONObject;

/**
 * One ad of the own network (and of the GDT API, same format), read from the ad JSON. The hooks
 * called on landing, deep link and app-open events send the ad's own tracking urls for that event.
 */
public class NativeAdBean implements AdInfo {
    /**
     * Kept by reference, so getters such as getDeepLink or getCacheKey see any later change made
     * to the object, including the torchext and key that AdRequestParams writes into it before
     * wrapping.
     */
    private final JSONObject json;
    private final String key;
    /**
     * Falls back to an empty object when the ad has no material, so getCoverUrl, getButtonText and
     * isVideo give empty or false results instead of failing.
     */
    private final JSONObject material;
    private final MaterialInfo materialInfo;
    private final ExtData extData;
    /**
     * Keeps its default type and target when the ad carries no click_action object.
     */
    private final ClickInfo clickAction = new ClickInfo();
    /**
     * Shared by three getters and changed in place by setAdBody, never replaced.
     */
    private AdExt ext = new AdExt();
    /**
     * clktype, 0 when missing; only the value 1 makes isDownloadable true.
     */
    private final int interactionType;
    /**
     * source_type kept as a string, "0" when the ad has none.
     */
    private final String sourceType;

    public NativeAdBean(JSONObject json) {
        this.json = json;
        key = json.optString("key");
        material = json.optJSONObject("material") != null ? json.optJSONObject("material") : new JSONObject();
        materialInfo = new MaterialInfo(material);
        interactionType = json.optInt("clktype", 0);
        sourceType = json.optString("source_type", "0");
        JSONObject click = JsonUtils.optJSONObject(json, "click_action");
        if (click != null) {
            clickAction.type = click.optInt("type");
            clickAction.target = click.optString("target");
        }
        // A missing ext section gives url "" and min_version 0; extra is only overwritten when the
        // ad has one, so otherwise AdExt's own default stays.
        JSONObject target = json.optJSONObject("ext") != null ? json.optJSONObject("ext") : new JSONObject();
        JSONObject app = JsonUtils.optJSONObject(json, "app");
        ext.url = target.optString("url");
        ext.minVersion = target.optInt("min_version");
        if (target.optJSONObject("extra") != null) {
            ext.extra = target.optJSONObject("extra");
        }
        // The app package goes into both appPkg and packageName; the app's path seeds ext.path,
        // which getDownloadUrl returns.
        if (app != null) {
            ext.appInfo = app;
            ext.appName = app.optString("app_name");
            ext.appPkg = app.optString("app_pkg");
            ext.packageName = ext.appPkg;
            ext.path = app.optString("path");
        }
        // ExtData reads the whole ad JSON; its url is then aligned with ext.url so that reports
        // and click handling start from the same address.
        extData = new ExtData(json);
        extData.url = ext.url;
    }

    /**
     * Creates a fresh reporter for each event with action 0 and no macro values set, so trigger,
     * position and close macros go out as -1 or "".
     */
    private void track(int eventType) {
        new NativeEventReporter(eventType, extData, this).send();
    }

    /**
     * "0" own click handling, "203" click chain through redirects first.
     */
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    public String getAdId() {
        return key;
    }

    @Override
    public String getToken() {
        return key;
    }

    @Override
    public String getUniqueKey() {
        return key;
    }

    @Override
    public int getAdType() {
        return interactionType;
    }

    @Override
    public int getInteractionType() {
        return interactionType;
    }

    @Override
    public AdExt getAdBody() {
        return ext;
    }

    @Override
    public AdExt getExt() {
        return ext;
    }

    @Override
    public AdExt getAppInfo() {
        return ext;
    }

    /**
     * The end of a click's redirect chain: the ad's url and extras; a download ad keeps its app and
     * downloads it from there.
     */
    @Override
    public void setAdBody(AdExt adExt) {
        // Only url, extra and path are taken from the new AdExt; app name, package and appInfo
        // stay as parsed.
        ext.url = adExt.url;
        ext.extra = adExt.extra;
        // Example: for a clktype 1 ad whose redirect chain ends at url U, path and therefore
        // getDownloadUrl become U; for any other ad the path from the app section is kept.
        ext.path = isDownloadable() ? adExt.url : ext.path;
        extData.url = adExt.url;
    }

    @Override
    public void setExtInfo(AdExt adExt) {
        setAdBody(adExt);
    }

    @Override
    public ExtData getExtInfo() {
        return extData;
    }

    @Override
    public ExtData getExtData() {
        return extData;
    }

    @Override
    public ClickInfo getClickConfig() {
        return clickAction;
    }

    @Override
    public ClickInfo getClickAction() {
        return clickAction;
    }

    @Override
    public MaterialInfo getMaterial() {
        return materialInfo;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public int getChannel() {
        return 0;
    }

    @Override
    public int getTemplateType() {
        // Read from the material's plid, 1 when absent.
        return material.optInt("plid", 1);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isVideo() {
        // An ad counts as video only when its material has a non-empty "video" value.
        return !TextUtils.isEmpty(material.optString("video"));
    }

    @Override
    public String getCoverUrl() {
        return material.optString("contentimg");
    }

    @Override
    public String getButtonText() {
        return material.optString("btntext");
    }

    @Override
    public int getAdCount() {
        return 1;
    }

    @Override
    public JSONObject getExtJson() {
        return json;
    }

    @Override
    public String getLogoUrl() {
        return getDeepLink();
    }

    @Override
    public String getDeepLink() {
        return json.optString("deep_link");
    }

    @Override
    public boolean isDownloadable() {
        // Only clktype 1 counts as a download ad; this also decides whether setAdBody replaces the
        // path.
        return interactionType == 1;
    }

    @Override
    public boolean isSkipEnabled() {
        return true;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getRemainingTime() {
        return json.optInt("ecpm");
    }

    @Override
    public String getPackageName() {
        return getDownloadUrl();
    }

    @Override
    public String getDownloadUrl() {
        return ext.path;
    }

    @Override
    public String getValidDate() {
        return json.optString("valid_date");
    }

    @Override
    public int getMaterialType() {
        return json.optInt("material_type");
    }

    @Override
    public String getCacheKey() {
        return json.optString("cache_key");
    }

    @Override
    public int getCacheMode() {
        return json.optInt("cache_mode");
    }

    @Override
    public boolean isPreRenderEnabled() {
        return json.optBoolean("pre_render");
    }

    @Override
    public boolean isVideoTrackEnabled() {
        return json.optBoolean("video_track");
    }

    @Override
    public String getDspId() {
        return json.optString("dsp_id");
    }

    @Override
    public int getAdStyle() {
        return json.optInt("ad_style");
    }

    @Override
    public ExpressAdSize getExpressSize() {
        return null;
    }

    @Override
    public boolean hasComponent() {
        return !TextUtils.isEmpty(getComponentName());
    }

    @Override
    public String getComponentName() {
        return json.optString("component");
    }

    @Override
    public String resolveUrl(String url) {
        return url;
    }

    @Override
    public void recordOpen() {
        // Sends the urls ExtData holds for event 61; recordPendingInstall below does the same for
        // 65.
        track(61);
    }

    @Override
    public void recordPendingInstall() {
        track(65);
    }

    @Override
    public void markFailed(boolean success, int code, String tag) {
        onDeepLinkResult(success, code, tag);
    }

    @Override
    public void onDeepLinkResult(boolean success, int code, String tag) {
        // Only the success flag is used: 71 on success, 72 otherwise; code and tag are not sent.
        track(success ? 71 : 72);
    }

    /**
     * This override and the ones below that have empty bodies send nothing and keep no state for
     * this ad.
     */
    @Override
    public void reportResult(boolean success, int adCount, String errorMsg) {
    }

    @Override
    public void setInvokeType(int invokeType) {
        // The invoke type becomes the reporter's action, so it fills __ACTION__ in the urls of
        // event 91.
        new NativeEventReporter(91, extData, this, invokeType).send();
    }

    @Override
    public void onLoadStart() {
        // onLoadStart and onLandingPageLoad both send event 92, and both finish hooks send 93, so
        // the two paths report identically.
        track(92);
    }

    @Override
    public void onLoadFinish() {
        track(93);
    }

    @Override
    public void onLoadError() {
        track(94);
    }

    @Override
    public void onLandingPageLoad() {
        track(92);
    }

    @Override
    public void onLandingPageFinish() {
        track(93);
    }

    @Override
    public void reportStatus(int reason) {
    }

    @Override
    public void setShowType(int clickType) {
    }

    @Override
    public void setRetryCount(int retryCount) {
    }

    @Override
    public void markShown() {
    }

    @Override
    public void markClicked() {
    }

    @Override
    public void setTimeout(int timeout) {
    }

    @Override
    public void release() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
