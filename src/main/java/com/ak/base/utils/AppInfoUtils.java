package com.ak.base.utils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

public final class AppInfoUtils {

    /**
     * Logs which host app, in which version, the SDK runs in.
     */
    public static void init() {
        String pkg = AppContext.getContext().getPackageName();
        ErrorLogger.info("host app: " + pkg + " " + AppUtils.getVersionName(pkg) + " (" + AppUtils.getVersionCode(pkg) + ")");
    }
}
