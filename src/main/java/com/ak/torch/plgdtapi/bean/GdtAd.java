package com.ak.torch.plgdtapi.bean;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.plak.common.NativeAdBean;

import org.json.JSONObject;

/**
 * An ad of the GDT API platform (source type 2). Its server answers in the own network's format,
 * so the data is a NativeAdBean, as the adapters expect.
 */
public final class GdtAd extends AdBase {

    public GdtAd(JSONObject json) {
        super(json);
    }

    @Override
    protected AdInfo createData(JSONObject json) {
        return new NativeAdBean(json);
    }
}
