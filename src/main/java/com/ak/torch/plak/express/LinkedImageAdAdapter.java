/*
 * Adds linked-image access to the express native adapter by reading the "linkedimg" string from
 * the parent's content JSON; hasLinkedImage is true exactly when that string is non-empty, and a
 * missing key yields "".
 */
package com.ak.torch.plak.express;

import android.text.TextUtils;

import com.ak.torch.base.ad.LinkedImageAd;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.strategy.Strategy;

import org.json.JSONObject;

public final class LinkedImageAdAdapter extends ExpressNativeAdAdapter implements LinkedImageAd {

    public LinkedImageAdAdapter(Strategy.Space space, AdBase bean) {
        super(space, bean);
    }

    @Override
    public JSONObject getContent() {
        return super.getContent();
    }

    @Override
    public boolean hasLinkedImage() {
        if (!TextUtils.isEmpty(getContent().optString("linkedimg", ""))) {
            return true;
        }
        return false;
    }

    @Override
    public String getLinkedImage() {
        return getContent().optString("linkedimg", "");
    }

}
