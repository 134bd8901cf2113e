/*
 * Turns WebView and page lifecycle events for one landing page into ad tracking events, using the
 * ad looked up by key from ResponseCache in the constructor. onPageStarted keeps the current and
 * previous URL, and later navigation, finish and timing events report them. pageStartTime is set
 * when a page finishes and again on every resume after the first; pause and destroy report it with
 * the current URL. Non-redirect navigations go to LandingUrlHandler, which decides whether the
 * WebView loads them. With an empty key or no cached ad, all tracking is skipped but URL handling
 * still runs.
 */
package com.ak.torch.landingpage;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.ak.base.utils.CommonUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.util.InnerActionUtil;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.track.AdEventTracker;

public final class LandingPageClient implements InnerActionUtil {
    private AdBase adInfo;
    private String currentUrl;
    private String previousUrl;
    private long pageStartTime;
    private String landingKey;
    /**
     * Lets onResume tell the first resume after creation, which reports nothing, from later
     * returns to the page.
     */
    private boolean firstResume = true;

    public LandingPageClient(String key) {
        landingKey = key;
        // An empty or null key leaves adInfo null, which silences every tracker in this class.
        if (!TextUtils.isEmpty(landingKey)) {
            adInfo = ResponseCache.get(landingKey);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url, boolean isRedirect) {
        // The string overload has no request details, so gesture and redirect are both reported as
        // -1. Redirects return false, so the WebView follows them without any scheme handling.
        reportNavigation(url, -1, -1);
        if (!isRedirect) {
            return LandingUrlHandler.handleOverrideUrl(landingKey, url);
        } else {
            return false;
        }
    }

    /**
     * API 24 以下无法获取请求是否为重定向，此时上报 -1
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebResourceRequest request, boolean isRedirect) {
        if (CommonUtils.getSdkInt() < Build.VERSION_CODES.N)
            reportNavigation(request.getUrl().toString(), request.hasGesture() ? 1 : 0, -1);
        else
            reportNavigation(request.getUrl().toString(), request.hasGesture() ? 1 : 0, request.isRedirect() ? 1 : 0);
        // The override decision uses the isRedirect argument, not request.isRedirect(), so it
        // works the same on every API level.
        if (!isRedirect) {
            return LandingUrlHandler.handleOverrideUrl(landingKey, request.getUrl().toString());
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished() {
        // Event 130 is sent before pageStartTime is reset and carries both the current and the
        // previous URL.
        if (adInfo != null) {
            new AdEventTracker(adInfo.getInfo(), 130, 0, 0)
                    .setPageUrls(currentUrl, previousUrl).send();
        }

        // Timing starts when the page finishes, not when it starts. The reset happens even without
        // an ad, so a later pause or destroy reports the time since the last finish or resume.
        pageStartTime = System.currentTimeMillis();
        if (adInfo == null) {
            return;
        }
        new AdEventTracker(adInfo.getInfo(), 93, 0, 0)
                .send();
        adInfo.getAdData().onLandingPageFinish();
    }

    @Override
    public void onPageStarted(String url) {
        // The URLs shift on each start. Loading A and then B leaves previousUrl = A and currentUrl
        // = B.
        previousUrl = currentUrl;
        currentUrl = url;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String mimeType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only downloads recognised as APKs are acted on; any other download is ignored.
        if (LandingUrlHandler.isApkDownload(url, userAgent, mimeType)) {
            LandingUrlHandler.handleApkClick(landingKey, url);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Nothing is loaded here. The method only records event 92 and tells the ad data that the
        // landing page load began.
        if (adInfo == null) {
            return;
        }
        new AdEventTracker(adInfo.getInfo(), 92, 0, 0)
                .send();
        adInfo.getAdData().onLandingPageLoad();
    }

    @Override
    public void onPause() {
        if (adInfo != null) {
            new AdEventTracker(adInfo.getInfo(), 132, 0, 0)
                    .setPageTime(currentUrl, pageStartTime).send();
        }
    }

    @Override
    public void onResume() {
        // The first resume is skipped because the timer starts at page finish. Each later resume
        // restarts the timer and sends event 133 with -1 as the page time.
        if (!firstResume) {
            pageStartTime = System.currentTimeMillis();

            if (adInfo != null) {
                new AdEventTracker(adInfo.getInfo(), 133, 0, 0)
                        .setPageTime(currentUrl, -1L).send();
            }
        }
        firstResume = false;
    }

    @Override
    public void onDestroy() {
        if (adInfo != null) {
            new AdEventTracker(adInfo.getInfo(), 134, 0, 0)
                    .setPageTime(currentUrl, pageStartTime).send();
        }
    }

    /**
     * Event 131 records a move from currentUrl to navigateUrl. Here 1 and 0 mean yes and no, and
     * -1 means unknown.
     */
    private void reportNavigation(String navigateUrl, int hasGesture, int isRedirect) {
        if (adInfo == null) {
            return;
        }

        new AdEventTracker(adInfo.getInfo(), 131, 0, 0)
                .setNavigation(currentUrl, navigateUrl, hasGesture, isRedirect).send();
    }
}
