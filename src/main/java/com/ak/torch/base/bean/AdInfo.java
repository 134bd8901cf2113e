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

    // The ad's key under the names its callers use; all equal getKey().
    String getAdId();

    String getId();

    String getToken();

    // The ad's one ext object (the same as getAdBody()).
    AdExt getExt();

    AdExt getAppInfo();

    void setExtInfo(AdExt ext);

    ExtData getExtData();

    ClickInfo getClickAction();

    String getDeepLink();

    /**
     * 0 landing page, 1 download the app, 2 open by the ext extras.
     */
    int getInteractionType();

    /**
     * The key of the ad's download task: its download url.
     */
    String getPackageName();

    String getDownloadUrl();

    boolean hasComponent();

    String getComponentName();

    /**
     * 1 lets the ad be pre-cached.
     */
    int getCacheMode();

    String getCacheKey();

    int getMaterialType();

    String getDspId();

    ExpressAdSize getExpressSize();

    /**
     * "" or yyyy-MM-dd.
     */
    String getValidDate();

    int getAdStyle();

    boolean isPreRenderEnabled();

    boolean isVideoTrackEnabled();

    // Outcome of a deep link; markFailed and onDeepLinkResult are the same operation.
    void markFailed(boolean success, int code, String tag);

    void onDeepLinkResult(boolean success, int code, String tag);

    void recordOpen();

    void recordPendingInstall();

    void setInvokeType(int invokeType);

    // Landing page lifecycle.
    void onLoadStart();

    void onLoadFinish();

    void onLoadError();

    void onLandingPageLoad();

    void onLandingPageFinish();
}
