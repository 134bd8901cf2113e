package com.ak.torch.base.bean;

import org.json.JSONObject;

/**
 * Read and control view of one ad. AdBase gets it from createData and copies many of its values
 * into an AdItem.
 */
public interface AdInfo {
    String getKey();

    int getAdType();

    AdExt getAdBody();

    ClickInfo getClickConfig();

    void setAdBody(AdExt adExt);

    MaterialInfo getMaterial();

    String getPlacementId();

    int getChannel();

    boolean isClickable();

    boolean isVideo();

    String getCoverUrl();

    int getTemplateType();

    String getButtonText();

    int getAdCount();

    ExtData getExtInfo();

    JSONObject getExtJson();

    String getLogoUrl();

    boolean isDownloadable();

    boolean isSkipEnabled();

    /**
     * Carries the outcome together with the number of ads and an error message.
     */
    void reportResult(boolean success, int adCount, String errorMsg);

    void reportStatus(int reason);

    void setShowType(int clickType);

    void setRetryCount(int retryCount);

    void markShown();

    void markClicked();

    void release();

    void refresh();

    void setTimeout(int timeout);

    void resume();

    void pause();

    String resolveUrl(String url);

    String getUniqueKey();

    boolean isExpired();

    int getRemainingTime();
}
