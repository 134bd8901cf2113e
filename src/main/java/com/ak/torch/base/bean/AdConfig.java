package com.ak.torch.base.bean;

import android.view.ViewGroup;

/**
 * Per-request settings of a render splash: title, description, the container to draw into and
 * the partner ids of the space.
 */
public final class AdConfig {
    private String title;
    private String desc;
    private ViewGroup adViewGroup;
    private String posId;
    private String appId;
    private String appKey;

    public AdConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public AdConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public AdConfig setAdViewGroup(ViewGroup adViewGroup) {
        this.adViewGroup = adViewGroup;
        return this;
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public String getPosId() {
        return posId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
