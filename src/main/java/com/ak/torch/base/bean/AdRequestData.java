package com.ak.torch.base.bean;

/**
 * The platform side of a request: app key, platform id, platform space id and ad count.
 */
public final class AdRequestData {
    private String appKey;
    private int plId;
    private String spaceId;
    private int adCount;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setPlId(int plId) {
        this.plId = plId;
    }

    public void setPlatformId(int plId) {
        setPlId(plId);
    }

    public int getPlId() {
        return plId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getAdNum() {
        return adCount;
    }

    /**
     * The template type is the platform id (logged as "plid").
     */
    public int getTemplateType() {
        return plId;
    }
}
