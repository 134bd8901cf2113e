package com.ak.torch.plak.bean;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.plak.common.NativeAdBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad of the own network ("plak", source type 1).
 */
public final class PlakAd extends AdBase {

    public PlakAd(JSONObject json) {
        super(json);
    }

    @Override
    protected AdInfo createData(JSONObject json) {
        return new NativeAdBean(json);
    }

    /**
     * A copy built again from this ad's JSON; ResponseCacheManager.cache keeps the copy.
     */
    @Override
    public AdBase resolve() {
        try {
            return new PlakAd(new JSONObject(json.toString()));
        } catch (JSONException e) {
            return null;
        }
    }
}
