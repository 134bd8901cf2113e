package com.ak.base.utils;

import android.os.Build;

import com.ak.base.file.Md5Utils;

/**
 * A fingerprint of the device: MD5 of its build fingerprint, brand, model and Android id. It is
 * computed once, when the instance is created.
 */
public final class DeviceFingerprint {
    private static volatile DeviceFingerprint instance;
    private final String fingerprint;

    private DeviceFingerprint() {
        fingerprint = Md5Utils.md5((Build.FINGERPRINT + Build.BRAND + Build.MODEL + CommonUtils.getAndroidId()).getBytes());
    }

    public static DeviceFingerprint getInstance() {
        if (instance == null) {
            synchronized (DeviceFingerprint.class) {
                if (instance == null) instance = new DeviceFingerprint();
            }
        }
        return instance;
    }

    /**
     * "" until getInstance has created the instance.
     */
    public static String getFingerprint() {
        return instance == null ? "" : instance.fingerprint;
    }
}
