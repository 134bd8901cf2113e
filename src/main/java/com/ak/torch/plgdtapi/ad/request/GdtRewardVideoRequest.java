/*
 * Reward video of the GDT API platform; request() runs the RewardVideoAd twin built with the slot,
 * activity and callback.
 */
package com.ak.torch.plgdtapi.ad.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.RewardVideoAd;

public final class GdtRewardVideoRequest extends GdtApiRequest {

    public GdtRewardVideoRequest(AdRequest adSlot, Activity activity, AdRequestCallback listener) {
        super(new RewardVideoAd(adSlot, activity, listener, 0, 0, ""));
    }
}
