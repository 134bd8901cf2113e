// Stand-in for the GDT (Tencent Ads) SDK class com.qq.e.ads.nativ.NativeADDataRef: one native ad's material (its
// picture of pictureWidth x pictureHeight px).
package com.qq.e.ads.nativ;

/**
 * Only holds values set by NativeAD; unlike the GDT SDK's ad data, it has no exposure or click
 * reporting methods.
 */
public class NativeADDataRef {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String iconUrl;
    private final int pictureWidth;
    private final int pictureHeight;

    NativeADDataRef(String title, String desc, String imgUrl, int pictureWidth, int pictureHeight, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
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

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }
}
