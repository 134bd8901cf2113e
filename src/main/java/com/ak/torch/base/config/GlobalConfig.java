/*
 * Holds process-wide settings as public static fields that other code reads and assigns directly:
 * SDK credentials, listener hooks, ad-config caches, init flags, network timeouts in milliseconds
 * and server endpoints. Two values are worked out lazily on first access and then kept: the device
 * fingerprint, which is also saved in shared preferences, and the provider authority. Nothing here
 * is synchronized, so concurrent first calls can each run a lookup.
 */
package com.ak.torch.base.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.utils.AppUtils;
import com.ak.base.utils.DeviceFingerprint;
import com.ak.torch.base.listener.FileProviderAdapter;
import com.ak.torch.base.listener.OnAdProxyUrlListener;
import com.lucan.ajtools.annotations.AJDebug;
import com.lucan.ajtools.tag.AJTag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局静态配置
 *
 */
public final class GlobalConfig {

    // 是否开启广告调试日志
    @AJDebug(value = "true", type = AJTag.BOOLEAN)
    public static boolean debugEnabled = false;
    /**
     * 访问的 appKey
     */
    public static String appId = "";
    public static String appKey = "";
    public static FileProviderAdapter fileProviderAdapter;
    public static OnAdProxyUrlListener proxyUrlListener;
    private static String fingerPrint = null;
    /**
     * Resolves in three steps: the in-memory field, then the finger_print preference, then
     * DeviceFingerprint. A non-empty result from DeviceFingerprint is written back with a
     * synchronous commit, so later processes read it from preferences. An empty result is stored
     * as an empty string, which is not null, so the lookup is not repeated for the rest of the
     * process.
     */
    public static String getFingerPrint() {
        if (fingerPrint == null) {
            SharedPreferences prefs = PrefsStore.getPreferences();
            String fp = "";
            if (TextUtils.isEmpty(fp = prefs.getString("finger_print", ""))) {
                DeviceFingerprint.getInstance();
                if (!TextUtils.isEmpty(fp = DeviceFingerprint.getFingerprint())) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("finger_print", fp);
                    edit.commit();
                } else {
                    fp = "";
                }
            }
            fingerPrint = fp;
        }
        return fingerPrint;
    }


    public static String providerAuthority = "";

    /**
     * Empty means not yet resolved, so AppUtils is asked with a provider class name and a suffix.
     * An empty answer is asked for again on the next call. Callers may also preset the public
     * field to skip the lookup.
     */
    public static String getProviderAuthority() {
        if (TextUtils.isEmpty(providerAuthority)) {
            providerAuthority = AppUtils.getProviderAuthority("com.ak.torch.shell.provider" +
                    ".TorchProvider", ".torchadsdkprovider");
        }
        return providerAuthority;
    }

    /**
     * PathConfig.getCoreDir compares this value to pick a per-version core directory.
     */
    public static String getSdkVersion() {
        return "5.12";
    }

    /**
     * 广告配置
     */
    public static JSONArray adConfigArray;
    public static HashMap<String, JSONObject> adConfigCache = new HashMap<>();

    /**
     * 是否已初始化
     */
    public static boolean sdkInitialized = false;
    /**
     * sdk是否已经准备好可以请求广告
     */
    public static boolean sdkReady = false;
    public static int initState = 0;

    public static boolean logEnabled = true;

    public static boolean netDebug = false;

    /**
     * 连接超时时长(毫秒)
     */
    public static int connectTimeout = 1500;

    /**
     * 读取超时时长(毫秒)
     */
    public static int readTimeout = 1500;

    /*加载超时*/
    public static int loadTimeout = 5000;

    /*展示超时*/
    public static int showTimeout = 5000;

    /**
     * 防重复请求间隔时长(毫秒)
     */
    public static int retryInterval = 2000;

    public static int errorCode = -1;

    /**
     * 服务器地址 (public so that a run can point them at another host)
     */
    public static String strategyUrl = "https://strategy.ads.example/rec/v2";
    public static String cloudUrl = "https://sdkcloud.example";
    public static String reportUrl = "https://report.ads.example/log";
    public static String adServerUrl = "https://api.ads.example/ad";
    public static String gdtApiUrl = "https://gdtapi.ads.example/ad";
}
