/*
 * Mutable tracking bean for one ad. Its identity fields (app key, space ids, position, source
 * type, preload, stage) are set at construction, and the rest are filled by chained setters that
 * return this. Several getters create and keep a default on first read, so callers can mutate the
 * returned object, and getContentText derives its text from the material when none was set. The
 * alias getters near the end read the same slots under other names. fromAdRequest builds an item
 * from a request before any ad data exists.
 */
package com.ak.torch.base.bean;

import android.text.TextUtils;

import com.ak.base.text.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class AdItem {
    private int sourceType;
    private String adKey;
    private String sourceTag;
    private String adSpaceId;
    private String torchSpaceId;
    private String errorMsg;
    private String contentText;
    private String deeplink;
    private String extText;
    private int position;
    /**
     * Stays -1 until setStatus is called; AdBase sets it from the ad type.
     */
    private int status = -1;
    private int clickType = 0;
    private int renderType = 0;
    private int viewType;
    private String pageUrl;
    private boolean preload;
    private boolean cached = false;
    private int stage;
    private ClickInfo clickInfo;
    private MaterialInfo material;
    private AdExt adExt;
    private JSONObject extJson;
    private JSONArray extArray;

    public AdItem(String adKey, String torchSpaceId, String adSpaceId, int position, int sourceType, boolean preload, int stage) {
        this.adKey = adKey;
        this.torchSpaceId = torchSpaceId;
        this.adSpaceId = adSpaceId;
        this.position = position;
        this.sourceType = sourceType;
        this.preload = preload;
        this.stage = stage;
    }

    public final boolean isPreload() {
        return preload;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final String getAdKey() {
        return adKey;
    }

    public final String getTorchSpaceId() {
        return torchSpaceId;
    }

    public final String getAdSpaceId() {
        return adSpaceId;
    }

    public final int getPosition() {
        return position;
    }

    public final AdItem setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    public final String getSourceTag() {
        return sourceTag;
    }

    public final String getExtText() {
        return extText;
    }

    public final AdItem setExtText(String extText) {
        this.extText = extText;
        return this;
    }

    /**
     * Computed once and cached. With no text set, it takes the material title, or else the content
     * image, normalizes it through StringHelper, and stores "" if both are empty. The material
     * must therefore be set first. For example, title "" and content image "a.jpg" give the
     * normalized "a.jpg". Calling setContentText(null) makes the next call derive the text again.
     */
    public final String getContentText() {
        if (contentText == null) {
            if (!TextUtils.isEmpty(material.getTitle())) {
                contentText = material.getTitle();
            } else if (!TextUtils.isEmpty(material.getContentImg())) {
                contentText = material.getContentImg();
            }
            contentText = contentText == null ? "" : StringHelper.normalize(contentText);
        }
        return contentText;
    }

    public final AdItem setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public final String getDeeplink() {
        return deeplink;
    }

    public final AdItem setDeeplink(String deeplink) {
        this.deeplink = deeplink;
        return this;
    }

    /**
     * true returns the material JSON as received; false returns the copy whose media urls point at
     * downloaded files.
     */
    public final JSONObject toJson(boolean origin) {
        return material.toJson(origin);
    }

    public final AdItem setMaterial(MaterialInfo material) {
        this.material = material;
        return this;
    }

    public final AdExt getAdExt() {
        // Creates and keeps an empty AdExt on first read, so changes made through the returned
        // object persist; getAppInfo returns this same object.
        if (adExt == null) {
            adExt = new AdExt();
        }
        return adExt;
    }

    public final AdItem setAdExt(AdExt adExt) {
        this.adExt = adExt;
        return this;
    }

    public final int getStatus() {
        return status;
    }

    public final AdItem setStatus(int status) {
        this.status = status;
        return this;
    }

    public final ClickInfo getClickInfo() {
        // Same lazy default as getAdExt.
        if (clickInfo == null) {
            clickInfo = new ClickInfo();
        }
        return clickInfo;
    }

    public final AdItem setClickInfo(ClickInfo clickInfo) {
        this.clickInfo = clickInfo;
        return this;
    }

    public final JSONObject getExtJson() {
        // Created on first read and kept; getShowUrls reads its tracking urls from this object.
        if (extJson == null) {
            extJson = new JSONObject();
        }
        return extJson;
    }

    public final AdItem setExtJson(JSONObject extJson) {
        this.extJson = extJson;
        return this;
    }

    public final String getPageUrl() {
        // Stores "" in place of null, so later reads also get "".
        if (pageUrl == null) {
            pageUrl = "";
        }
        return pageUrl;
    }

    public final String getErrorMsg() {
        return errorMsg;
    }

    public final void setErrorMsg(String errMsg) {
        this.errorMsg = errMsg;
    }

    public final AdItem setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public final int getClickType() {
        return clickType;
    }

    public final AdItem setClickType(int clickType) {
        this.clickType = clickType;
        return this;
    }

    public final boolean isCached() {
        return cached;
    }

    public final AdItem setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    /**
     * Sets the stage to 6 whatever its earlier value, and getVideoType then returns 6.
     */
    public final void advanceStage() {
        this.stage = 6;
    }

    public final int getStage() {
        return stage;
    }

    public final int getRenderType() {
        return renderType;
    }

    public final AdItem setRenderType(int renderType) {
        this.renderType = renderType;
        return this;
    }

    public final JSONArray getExtArray() {
        return extArray;
    }

    public final AdItem setExtArray(JSONArray extArray) {
        this.extArray = extArray;
        return this;
    }

    public final int getViewType() {
        return viewType;
    }

    public final AdItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    // Names callers use for slots above: the request id is the source tag, the platform id
    // (template type) the position, the video type the stage, the bid (zjs) the view type.
    public final String getRequestId() {
        return sourceTag;
    }

    public final int getPlId() {
        return position;
    }

    public final int getTemplateType() {
        return position;
    }

    public final int getVideoType() {
        return stage;
    }

    public final int getZjs() {
        return viewType;
    }

    public final AdExt getAppInfo() {
        return getAdExt();
    }

    /**
     * Show (event 10) tracking urls of the ad JSON.
     */
    public final List<String> getShowUrls() {
        // Builds a new ExtData on each call, so the list follows the current content of the ext
        // JSON.
        return new ExtData(getExtJson()).getEventUrls(10);
    }

    /**
     * Builds an item from a request before ad data exists. It uses the template's app key as key,
     * the template type as position, source type 0, no preload and the request mode as stage, and
     * other slots keep their defaults. getAdSpaceId and getTemplateType read the request's fields
     * directly, so its space and template must be set.
     */
    public static AdItem fromAdRequest(AdRequest adRequest){
        String adKey = adRequest.getTemplate().getAppKey();
        String adSpaceId = adRequest.getAdSpaceId();
        String torchSpaceId = adRequest.getTemplate().getSpaceId();
        return new AdItem(adKey, adSpaceId, torchSpaceId, adRequest.getTemplateType(),0, false, adRequest.getMode());
    }
}
