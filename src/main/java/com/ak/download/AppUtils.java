package com.ak.download;

import com.ak.a.model.DownloadTaskInfo;

/**
 * App state as the download library sees it.
 */
public final class AppUtils {

    /**
     * 6 when pkg is installed, otherwise the status of the task stored under taskKey (0
     * unfinished, 1 downloading, 2 paused, 3 finished, 4 error, 5 canceled), 0 when none.
     */
    public static int getAppStatus(String taskKey, String pkg) {
        if (com.ak.base.utils.AppUtils.isInstalled(pkg)) {
            return 6;
        }
        DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(taskKey);
        return info == null ? 0 : info.getStatus();
    }
}
