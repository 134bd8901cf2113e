/*
 * Receives a load's outcome: the raw response JSON, the parsed AdBase list, or an error code with
 * its message.
 */
package com.ak.torch.base.callback;

import com.ak.torch.base.bean.AdBase;

import java.util.List;

import org.json.JSONObject;

/**
 * 广告加载回调
 */
public interface AdLoadCallback {

    void onResponse(JSONObject responseInfo);

    void onAdsLoaded(List<AdBase> adsBean);

    void onError(int errorCode, String errorMsg);

}
