/*
 * Base bean for one ad: the JSON, its torch ext, and ad data that a subclass parses from the JSON
 * through createData. Each constructor stores the JSON and ext, calls createData, and then builds
 * the AdItem tracking bean from the two. The AdItem gets source type 2 when built from a response
 * JSON and 0 when built from a given ext. The four AdInfo getters all return the one parsed
 * object.
 */
package com.ak.torch.base.bean;

import android.support.annotation.NonNull;

import com.ak.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdBase {
    private AdInfo adData;
    private AdItem adItem;
    protected TorchExt torchExt;
    protected JSONObject json;

    public AdBase(JSONObject jsonObject) {
        this.torchExt = new TorchExt(JsonUtils.optJSONObject(jsonObject, "torchext"));
        this.json = jsonObject;
        // createData runs inside this superclass constructor, before any subclass field
        // initializer or constructor body, so it must work from the JSON alone.
        this.adData = createData(json);
        initInfo(2);
    }

    public AdBase resolve() {
        return null;
    }

    public AdBase(@NonNull TorchExt torchExt, JSONObject data) {
        this.torchExt = torchExt;
        this.json = data;
        try {
            // Stores the ext's JSON in the data under "torchext", so reading this JSON back with
            // the other constructor yields the same ext values.
            this.json.put("torchext", this.torchExt.getJson());
        } catch (JSONException e) {
            // the key is not null, so put does not fail here
        }
        this.adData = createData(this.json);
        initInfo(0);
    }

    @NonNull
    protected abstract AdInfo createData(JSONObject jsonObject);

    public final AdInfo getAdData() {
        return adData;
    }

    // Names callers use for getAdData() and getInfo().
    public final AdInfo getAdInfo() {
        return adData;
    }

    public final AdInfo getCreative() {
        return adData;
    }

    public final AdInfo getApp() {
        return adData;
    }

    public final AdItem getTkBean() {
        return getInfo();
    }

    public final JSONObject getJson() {
        return json;
    }

    public final TorchExt getExt() {
        return this.torchExt;
    }

    /**
     * Maps ad data and ext values into AdItem slots that AdItem's alias getters read back; for
     * example the ext's reqid becomes the source tag that getRequestId returns, and the template
     * type becomes the position that getPlId returns.
     */
    private void initInfo(int sourceType) {
        this.adItem = new AdItem(
                this.torchExt.getAppKey(),
                this.torchExt.getTorchSpaceId(),
                this.torchExt.getAdSpaceId(),
                adData.getTemplateType(), sourceType, adData.isExpired(), torchExt.getDisplayType())
                .setAdExt(adData.getAdBody())
                .setExtText(adData.getKey())
                .setStatus(adData.getAdType())
                .setMaterial(adData.getMaterial())
                .setContentText(adData.getPlacementId())
                .setExtJson(adData.getExtJson())
                .setRenderType(torchExt.getCacheType())
                .setClickInfo(adData.getClickConfig())
                .setPageUrl(adData.getCoverUrl())
                .setCached(adData.isVideo())
                .setClickType(torchExt.getIndex())
                .setSourceTag(torchExt.getReqId())
                .setViewType(adData.getRemainingTime())
                .setDeeplink(adData.getLogoUrl())
                .setExtArray(torchExt.getTestIds());
    }

    public final AdItem getInfo() {
        // Both constructors already build the item, and this fallback uses source type 0.
        if (adItem == null) {
            initInfo(0);
        }
        return adItem;
    }
}
