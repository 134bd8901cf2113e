/*
 * Reports whether an exact, fully qualified activity class name is declared in this app's own
 * package, read through PackageManager with GET_ACTIVITIES.
 */
package com.ak.torch.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

/*
 * Activity检查器
 */
public final class ActivityChecker {
    /**
     * 检测Activity是否合法注册
     */
    public static boolean isActivityRegistered(String activityClassName) {
        // A package without activities yields false, and any exception is logged and also yields
        // false.
        try {
            PackageManager pm = AppContext.get().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(AppContext.get().getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pkgInfo.activities;
            if (activities == null) return false;

            for (ActivityInfo activityInfo : activities) {
                if (activityClassName.equals(activityInfo.name)) return true;
            }
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }

        return false;
    }
}
