package com.ak.base.utils;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ak.base.app.AppContext;
import com.ak.base.file.Md5Utils;

import java.util.UUID;

/**
 * Device and system facts sent with requests. Identifiers the app may not read are "".
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public final class CommonUtils {
    private static volatile String oaid = "";

    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * MCC+MNC of the SIM's operator, "" without a SIM.
     */
    public static String getCarrier() {
        return telephony().getSimOperator();
    }

    public static String getImei() {
        try {
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImeiMd5() {
        String imei = getImei();
        return TextUtils.isEmpty(imei) ? "" : Md5Utils.md5(imei.getBytes());
    }

    public static String getImsi() {
        try {
            return telephony().getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A device id that needs no single identifier: MD5 of IMEI, Android id and serial.
     */
    public static String getM2Id() {
        return Md5Utils.md5((getImei() + getAndroidId() + getSerialId()).getBytes());
    }

    public static String getSerialId() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String value) {
        oaid = value;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isScreenLocked() {
        KeyguardManager keyguard = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.isKeyguardLocked();
    }

    /**
     * Stops the page and drops its history; the caller blanks and destroys the view afterwards.
     */
    public static void releaseWebView(WebView webView) {
        webView.stopLoading();
        webView.clearHistory();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
