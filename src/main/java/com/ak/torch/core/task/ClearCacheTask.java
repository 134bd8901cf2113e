package com.ak.torch.core.task;

import com.ak.base.file.FileUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.config.PathConfig;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Deletes expired cached ad files in the background: ad beans and pre-cached ads older than a
 * week, and reward videos of earlier days.
 */
public final class ClearCacheTask {
    public static void start() {
        AsyncExecutor.execute(new Callable<Object>() {
            @Override
            public Object call() {
                deleteExpired(PathConfig.getAdBeanDir());
                deleteExpired(PathConfig.getPrecacheDirFallback());
                FileUtils.cleanExcept(PathConfig.getRewardDir(), TimeUtils.formatNow("yyyyMMdd"));
                return null;
            }
        });
    }

    private static void deleteExpired(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = TimeUtils.currentTimeMillis();
        for (File file : files) {
            // 604,800,000 ms is 7 days, the age at which ResponseCacheManager drops a cached ad.
            if (now - file.lastModified() > 604800000L) {
                FileUtils.delete(file);
            }
        }
    }
}
