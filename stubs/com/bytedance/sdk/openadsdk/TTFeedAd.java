// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTFeedAd: one feed ad's material.
package com.bytedance.sdk.openadsdk;

public final class TTFeedAd {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String iconUrl;

    TTFeedAd(String title, String description, String imageUrl, String iconUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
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
}
