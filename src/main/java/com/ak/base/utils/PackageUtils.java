package com.ak.base.utils;

public final class PackageUtils {

    /**
     * The installed version code of pkg, -1 when it is not installed.
     */
    public static int getVersionCode(String pkg) {
        return AppUtils.getVersionCode(pkg);
    }
}
