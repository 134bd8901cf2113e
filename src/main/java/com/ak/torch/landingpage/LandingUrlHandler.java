/*
 * Static helpers that classify URLs coming from landing pages and act on them. APK links are
 * recorded as clicks and reported, tel: links dial, http(s) and file URLs are left for the
 * WebView, and any other scheme is tried as a deep link. When an ad is found by key in
 * ResponseCache, each action sends click event 91 with an invoke kind: 0 for APK, 1 for deep link,
 * 2 for phone. Return values follow the WebView override convention, where true means the page
 * must not load the URL.
 */
package com.ak.torch.landingpage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.launch.LaunchUtils;
import com.ak.torch.core.track.AdEventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一落地页的跳转处理.
 */
public final class LandingUrlHandler {

    public static boolean isApkDownload(String url, String userAgent, String mimeType) {
        if (!TextUtils.isEmpty(url)) {
            return isApkUrl(url) || mimeType.contains("application/vnd.android.package-archive")
                    || (!TextUtils.isEmpty(userAgent) && isApkUrl(userAgent));
        }
        return false;
    }

    private static boolean isApkUrl(@NonNull String url) {
        // The match is case-sensitive. "a.apk" and "a.apk?x=1" match, while "a.apks" and "a.APK"
        // do not.
        return url.endsWith(".apk") || url.contains(".apk?");
    }

    public static boolean handleOverrideUrl(String key, String url) {
        // The APK check comes before the scheme checks, so an http link ending in .apk is handled
        // as a download and never loaded by the WebView.
        if (isApkUrl(url)) {
            LandingUrlHandler.handleApkClick(key, url);
            return true;
        } else if (url.startsWith("tel:")) {
            // "tel:" contains no regex metacharacters, so "tel:123" becomes "123". A bare "tel:"
            // gives an empty number and returns false.
            String phoneNum = url.replaceFirst("tel:", "");
            return LandingUrlHandler.handleTelClick(key, phoneNum);
        } else if (url.startsWith("file:")) {
            return false;
        } else if (url.startsWith("https:") || url.startsWith("http:")) {
            return false;
        } else {
            return LandingUrlHandler.handleDeepLinkClick(key, url);
        }
    }

    private static boolean handleTelClick(final String key, final String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // The click is marked and written to disk before dialing. With no cached ad the method
        // returns false and does not dial.
        final AdBase bean = ResponseCache.get(key);
        if (bean != null) {
            bean.getExt().markClicked();
            ResponseCache.writeToDisk(bean);
            new AdEventTracker(bean.getInfo(), 91, 0, 0)
                    .setInvoke(phoneNum, 2).send();
            bean.getAdData().setInvokeType(0);
            return IntentUtil.dial(phoneNum);
        }
        ErrorLogger.debug("");
        return false;
    }

    private static boolean handleDeepLinkClick(String key, final String deepLinkUrl) {
        final AdBase bean = ResponseCache.get(key);
        if (bean != null) {
            LaunchUtils launchUtils = new LaunchUtils();
            launchUtils.tryLaunch(key, deepLinkUrl, null, 3, true);
            new AdEventTracker(bean.getInfo(), 91, 0, 0)
                    .setInvoke(deepLinkUrl, 1).send();
            bean.getAdData().setInvokeType(1);
        }
        // true is returned even when no ad is cached, so the WebView never tries to load a non-web
        // scheme itself.
        return true;
    }

    public static void handleApkClick(final String key, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            final AdBase bean = ResponseCache.get(key);
            if (bean != null) {
                // The URL is wrapped as {"path": url} for reportInvoke. The click is marked and
                // persisted before the invoke is reported.
                JSONObject origin = new JSONObject();
                origin.put("path", url);
                bean.getExt().markClicked();
                ResponseCache.writeToDisk(bean);
                LaunchUtils launchUtils = new LaunchUtils();
                launchUtils.reportInvoke(key, origin);
                new AdEventTracker(bean.getInfo(), 91, 0, 0)
                        .setInvoke(url, 0).send();
                bean.getAdData().setInvokeType(0);
            } else {
                ErrorLogger.debug("");
            }
        } catch (JSONException e) {
            ErrorLogger.error(e);
        }
    }
}
