/*
 * Opens links outside the app through Android intents: deep links, browser URLs, a URL in a chosen
 * package, and the phone dialer, each started from the application context with
 * FLAG_ACTIVITY_NEW_TASK. Deep links are parsed as intent URIs and passed through browsableOnly
 * before PackageManager is asked whether any activity resolves them. handleDeepLink then either
 * starts one through startIntentActivity or reports why it could not. Its ValueHolder carries the
 * outcome in code and mode, and its tag is a JSON string with the link, the package and a message,
 * often the resolving packages and versions from getResolvedPackageNames.
 */
package com.ak.torch.base.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.AppUtils;
import com.ak.torch.base.bean.ValueHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntentUtil {

    /**
     * Only checks resolution and starts nothing; an empty link gives false, and so does any parse
     * or lookup exception, which is printed.
     */
    public static boolean isIntentResolvable(String link) {
        try {
            if (TextUtils.isEmpty(link)) {
                return false;
            }

            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            browsableOnly(intent);
            List<ResolveInfo> infoList = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            return (infoList.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves the link only what a browser may open: no explicit component or selector.
     */
    private static void browsableOnly(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With no component or selector, resolution goes by action, data and categories rather
        // than by a class the link names.
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * 处理deepLink
     *
     * @param deepLink    deepLink
     * @param packageName package
     */
    public static ValueHolder handleDeepLink(final String deepLink, final String packageName) {
        // Codes: 10 started within packageName, 11 started with no package given, 21 not
        // resolvable in packageName but resolvable elsewhere, 22 nothing started, 20 empty link,
        // 23 exception; mode is FIRST only for 10 and 11.
        ValueHolder tv = new ValueHolder();
        final JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("deepLink", deepLink);
            jsonObj.put("package", packageName);
        } catch (JSONException ignored) {
        }

        try {
            if (!TextUtils.isEmpty(deepLink)) {
                final Intent intent = Intent.parseUri(deepLink, Intent.URI_INTENT_SCHEME);
                browsableOnly(intent);
                if (!TextUtils.isEmpty(packageName)) {
                    // First attempt is limited to activities in packageName.
                    intent.setPackage(packageName);
                    if (startIntentActivity(intent)) {
                        final String msg = getResolvedPackageNames(intent);
                        tv.code = 10;
                        jsonObj.put("msg", msg);
                        tv.tag = jsonObj.toString();
                        tv.mode = ValueHolder.Mode.FIRST;
                        return tv;
                    }

                    // Dropping the package restriction only finds out whether another app could
                    // handle the link; this path reports that and starts nothing.
                    intent.setPackage(null);
                    List<ResolveInfo> infoList = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                    if (infoList.size() > 0) {
                        final String msg = getResolvedPackageNames(intent);
                        tv.code = 21;
                        jsonObj.put("msg", msg);
                        tv.tag = jsonObj.toString();
                        tv.mode = ValueHolder.Mode.SECOND;
                        return tv;
                    }

                    // Nothing resolves; msg tells whether packageName is not installed, installed
                    // but disabled, or installed.
                    tv.code = 22;
                    if (AppUtils.isInstalled(packageName)) {
                        if (AppUtils.isDisabled(packageName)) {
                            jsonObj.put("msg", "app had disabled");
                        } else {
                            jsonObj.put("msg", "app had installed");
                        }
                    } else {
                        jsonObj.put("msg", "no_app");
                    }
                    tv.tag = jsonObj.toString();
                    tv.mode = ValueHolder.Mode.SECOND;
                } else {
                    // Without a package, any resolving activity may be started.
                    if (startIntentActivity(intent)) {
                        final String msg = getResolvedPackageNames(intent);
                        tv.code = 11;
                        jsonObj.put("msg", msg);
                        tv.tag = jsonObj.toString();
                        tv.mode = ValueHolder.Mode.FIRST;
                    } else {
                        tv.code = 22;
                        jsonObj.put("msg", "no_app");
                        tv.tag = jsonObj.toString();
                        tv.mode = ValueHolder.Mode.SECOND;
                    }
                }
            } else {
                tv.code = 20;
                try {
                    jsonObj.put("msg", "link_empty");
                    tv.tag = jsonObj.toString();
                } catch (JSONException e) {
                    tv.tag = "JSONException";
                }
                tv.mode = ValueHolder.Mode.SECOND;
            }
        } catch (Throwable e) {
            // Any throwable, including a malformed intent URI from parseUri, becomes code 23;
            // String.valueOf turns a null message into "null" before it is URL-encoded as UTF-8.
            ErrorLogger.error(e);
            tv.code = 23;
            try {
                final String encodedMsg = URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8");
                jsonObj.put("msg", encodedMsg);
                tv.tag = jsonObj.toString();
            } catch (UnsupportedEncodingException encodeEx) {
                try {
                    jsonObj.put("msg", "exception_encode_failed");
                    tv.tag = jsonObj.toString();
                } catch (JSONException jsonEx) {
                    tv.tag = "JSONException";
                }
            } catch (JSONException jsonEx) {
                tv.tag = "JSONException";
            }
            tv.mode = ValueHolder.Mode.SECOND;
        }
        return tv;
    }

    /**
     * Joins each resolver as package_version_ and cuts the last underscore: packages a (version 1)
     * and b (version 2) give "a_1_b_2"; no resolver gives "", and an exception mid-loop leaves the
     * trailing underscore in place.
     */
    private static String getResolvedPackageNames(Intent intent) {
        String result = "";
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if (infoList.size() > 0) {
                for (ResolveInfo info : infoList) {
                    String packageName = info.activityInfo.packageName;
                    String versionName = AppUtils.getVersionName(packageName);
                    result += packageName + "_" + versionName + "_";
                }
                result = result.substring(0, result.length() - 1);
            }
        } catch (Throwable e) {
            // keep whatever was collected so far
        }
        return result;
    }

    /**
     * Starts the intent only when at least one activity resolves it, so an unresolvable link
     * returns false instead of reaching AppUtils.startActivity.
     */
    private static boolean startIntentActivity(Intent intent) {
        List<ResolveInfo> infoList = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (infoList.size() > 0) {
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes this app's package name as Browser.EXTRA_APPLICATION_ID, which a browser
            // reads to reuse one window for links from the same app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, AppContext.getContext().getPackageName());
            AppUtils.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 通过url跳出app，用系统的默认浏览器打开
     *
     * @param url url
     */
    public static boolean openInBrowser(String url) {
        // Returns false for an empty url or when both launch attempts throw
        // ActivityNotFoundException.
        boolean result = true;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Second attempt names the stock browser class explicitly; on a device without
                    // it the exception is thrown again.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //强制使用系统browser打开
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    AppContext.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger.debug(ex);
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 通过url打开指定的app
     *
     * @param packageName 包名
     * @param url         url
     */
    public static boolean openInPackage(String packageName, String url) {
        try {
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
                return false;
            }

            // Trimmed so that surrounding whitespace does not end up in the parsed URI.
            Uri uri = Uri.parse(url.trim());

            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The first VIEW handler belonging to packageName is made explicit; if packageName has
            // none, the method returns false even when other apps could open the url.
            List<ResolveInfo> infoList = AppContext.getContext().getPackageManager().
                    queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

            if (infoList.size() > 0) {
                for (ResolveInfo info : infoList) {
                    if (packageName.equals(info.activityInfo.packageName)) {
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        AppContext.getContext().startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.debug(e);
            return false;
        }
        return false;
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber 电话号码
     */
    public static boolean dial(String phoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call; a
            // null phoneNumber becomes "tel:null", and any exception while starting gives false.
            Uri uri = Uri.parse("tel:" + phoneNumber);

            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
