package com.ak.torch.core.task;

import com.ak.base.file.FileUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.cache.ResponseCacheManager;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * In the background, deletes ad bean files older than a week and reloads the pre-cached ads
 * (ResponseCacheManager.loadCacheFiles drops the expired or unusable ones).
 */
public final class ClearCacheTask {
    public static void start() {
        AsyncExecutor.execute(new Callable<Object>() {
            @Override
            public Object call() {
                File[] files = new File(PathConfig.getAdBeanDir()).listFiles();
                if (files != null) {
                    long now = TimeUtils.currentTimeMillis();
                    for (File file : files) {
                        // 604,800,000 ms is 7 days, the age at which ResponseCacheManager drops a cached ad.
                        if (now - file.lastModified() > 604800000L) {
                            FileUtils.delete(file);
                        }
                    }
                }
                ResponseCacheManager.getInstance().loadCacheFiles();
                return null;
            }
        });
    }
}
