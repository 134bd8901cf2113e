// Stand-in for the GDT (Tencent Ads) SDK class com.qq.e.ads.nativ.NativeADDataRef: one native ad's material.
package com.qq.e.ads.nativ;

public class NativeADDataRef {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String iconUrl;

    NativeADDataRef(String title, String desc, String imgUrl, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
