// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTFeedAd: one feed ad's material (its image
// of imageWidth x imageHeight px).
package com.bytedance.sdk.openadsdk;

/**
 * Only holds values set by TTAdNative; unlike the CSJ SDK's feed ad, it offers no view
 * registration or click reporting.
 */
public final class TTFeedAd {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String iconUrl;
    private final int imageWidth;
    private final int imageHeight;

    TTFeedAd(String title, String description, String imageUrl, int imageWidth, int imageHeight, String iconUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
