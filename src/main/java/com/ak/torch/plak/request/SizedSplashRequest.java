/*
 * Requests an online splash ad after making sure the slot lists three sizes 720 wide, with heights
 * 360, 405 and 480. The constructor checks the slot's size list with hasSize and adds each missing
 * size, so the slot is changed in place before request() runs. request() delegates to
 * NativeSplashRequest with ad type 0, keeps the returned splash ad and forwards success or failure
 * to the listener.
 */
package com.ak.torch.plak.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SizedSplashRequest implements RenderSplashAd {
    private TorchNativeSplashAd splashAd;
    private AdRequest adSlot;
    private AdRequestCallback listener;
    private int pageIndex;
    private int pageSize;
    private String posId;

    public SizedSplashRequest(AdRequest adSlot, AdRequestCallback listener, int pageIndex, int pageSize, String posId) {
        this.adSlot = adSlot;
        this.listener = listener;
        // adSlot must already be set because hasSize reads it. Example: if the slot already lists
        // 720x405, only 720x360 and 720x480 are added, so building twice on the same slot adds no
        // duplicates.
        if (!hasSize(360)) {
            adSlot.getAdSpace().addAdSize(720, 360);
        }
        if (!hasSize(405)) {
            adSlot.getAdSpace().addAdSize(720, 405);
        }
        if (!hasSize(480)) {
            adSlot.getAdSpace().addAdSize(720, 480);
        }
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.posId = posId;
    }

    /**
     * Matches width 720 with the given height. A null or empty size array means no match; an entry
     * that is not a JSON object is printed and skipped, and a missing w or h reads as 0.
     */
    private boolean hasSize(int h) {
        JSONArray adSizes = this.adSlot.getAdSpace().getmSizes();
        if (adSizes != null && adSizes.length() > 0) {
            for (int i = 0; i < adSizes.length(); ++i) {
                try {
                    JSONObject jObj = adSizes.getJSONObject(i);
                    int w = jObj.optInt("w");
                    int _h = jObj.optInt("h");
                    if (w == 720 && _h == h) {
                        return true;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public final void request() {
        NativeSplashRequest request = new NativeSplashRequest(adSlot, 0, new AdRequestCallback<TorchNativeSplashAd>() {
            @Override
            public void onSuccess(Result<TorchNativeSplashAd> result) {
                // The loaded splash ad is kept on this object, and the result is then passed on
                // unchanged.
                splashAd = result.data;
                splashAd.getINativeAdapter().getAdBean().getTkBean().getShowUrls();
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, pageIndex, pageSize, posId);
        request.request();
    }

}
