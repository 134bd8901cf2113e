/*
 * Helpers for leaving the app after an ad interaction. tryLaunch attempts a deep link and tracks
 * the outcome against the cached ad. canLaunch falls back from the deep link to starting the
 * package directly. openPath opens a URL in a named browser or in any browser. Each successful
 * launch is reported to AdDownloadManager through notifyLaunched.
 */
package com.ak.torch.core.launch;

import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.utils.AppUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.download.AdDownloadManager;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.track.AdEventTracker;

import org.json.JSONObject;

public final class LaunchUtils {
    /**
     * 尝试启动应用/deeplinK
     *
     * @param token 用于获取广告bean
     */
    public static boolean tryLaunch(String token, String deepLink, String pkgName, int trackType, boolean popToast) {
        // handleDeepLink runs even when no ad is cached under the token; its result is then
        // dropped and false is returned with nothing tracked.
        ValueHolder holder = IntentUtil.handleDeepLink(deepLink, pkgName);

        AdBase base;
        if ((base = ResponseCache.get(token)) != null) {
            // Mode FIRST counts as success: event 71 is sent, the ad data receives the result only
            // when popToast is false, and AdDownloadManager is told of the launch.
            if (holder.mode == ValueHolder.Mode.FIRST) {
                new AdEventTracker(base.getInfo(), 71, 0, 0)
                        .setResult(holder.code, holder.tag)
                        .setTrackType(trackType)
                        .send();
                if (!popToast) base.getAdData().onDeepLinkResult(true, holder.code, holder.tag);
                AdDownloadManager.getInstance().notifyLaunched();
                return true;
            } else if (holder.code != 20) {
                new AdEventTracker(base.getInfo(), 72, 0, 0)
                        .setResult(holder.code, holder.tag)
                        .setTrackType(trackType)
                        .send();
                if (!popToast) base.getAdData().onDeepLinkResult(false, holder.code, holder.tag);
            }
        }

        return false;
    }

    public static void openPath(final JSONObject json) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                // Missing keys read as empty strings, and with an empty path nothing is opened or
                // reported.
                String path = json.optString("path", ""),
                        browserPkg = json.optString("browser_pkg", "");

                // The given browser package is tried first, then any browser; notifyLaunched runs
                // only after one of them succeeds.
                if (!TextUtils.isEmpty(path)) {
                    //尝试在指定浏览器中打开
                    if (IntentUtil.openInPackage(browserPkg, path)) {
                        AdDownloadManager.getInstance().notifyLaunched();
                        return;
                    }
                    //尝试在任一浏览器打开
                    if (IntentUtil.openInBrowser(path)) {
                        AdDownloadManager.getInstance().notifyLaunched();
                    }
                }
            }
        });
    }

    public static void reportInvoke(String method, JSONObject json) {
        String err = json.optString("path");
        // The value named err holds the path field and is forwarded with code 104001.
        AdFactory.getInstance().invoke(104001, method, err);
    }

    public static boolean canLaunch(AdBase base, String tag) {
        if (base == null) {
            return false;
        }

        // Tries the deep link first when one is set, passing tag as the package, track type 2 and
        // popToast false. Next it launches the tag's app directly, and it shows a toast when that
        // app's launch is forbidden.
        if (!TextUtils.isEmpty(base.getAdData().getDeepLink()) && LaunchUtils.tryLaunch(base.getAdData().getToken(),
                base.getAdData().getDeepLink(),
                tag,
                2, false)) {
            return true;
        } else if (AppUtils.launchApp(tag)) {
            return true;
        } else {
            if (AppUtils.isLaunchForbidden(tag)) {
                AppContext.showToast("应用已被禁止启动");
            }
            return false;
        }
    }
}
