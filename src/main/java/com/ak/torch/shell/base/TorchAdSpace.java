package com.ak.torch.shell.base;

import com.ak.base.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad space of the host app: its id, the ad count the developer asks for (0 = the
 * strategy's) and the accepted sizes as {"w": w, "h": h} objects.
 */
public class TorchAdSpace {
    private final String mAdSpaceId;
    private int mAdNum;
    private final JSONArray mSizes = new JSONArray();

    public TorchAdSpace(String adSpaceId) {
        this.mAdSpaceId = adSpaceId;
    }

    public String getmAdSpaceId() {
        return mAdSpaceId;
    }

    public int getmAdNum() {
        return mAdNum;
    }

    public TorchAdSpace addAdSize(int w, int h) {
        JSONObject size = new JSONObject();
        JsonUtils.put(size, "w", w);
        JsonUtils.put(size, "h", h);
        mSizes.put(size);
        return this;
    }

    public JSONArray getmSizes() {
        return mSizes;
    }
}
