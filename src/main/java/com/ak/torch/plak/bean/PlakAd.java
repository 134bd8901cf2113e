package com.ak.torch.plak.bean;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.plak.common.NativeAdBean;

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
}
