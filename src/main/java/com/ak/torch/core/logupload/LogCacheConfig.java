/*
 * Lazily derives and memoizes the log directory, root + "logcache" + separator + a yyyyMMdd date,
 * and a LogWriter for the current process named "process_" plus the pid. Each getter fills its
 * field on first call and returns the stored value afterwards, so the date is fixed at the first
 * call for the life of the object; LogReuploadTask gives LogCache a fresh instance on each run.
 */
package com.ak.torch.core.logupload;

import android.text.TextUtils;

import com.ak.base.io.LogWriter;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.config.PathConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LogCacheConfig {
    /**
     * 日志根目录
     */
    private String logDir;
    /**
     * 日期目录
     */
    private String dateString;
    /**
     * 日志目录
     */
    private String logPath;
    /**
     * 当前进程的日志写入器
     */
    private LogWriter writer;
    private Map<String, LogWriter> writers;
    private String processName;

    /**
     * 获取日志根目录
     */
    protected final String getLogRootDir() {
        if (TextUtils.isEmpty(logDir))
            logDir = PathConfig.getRootDir() + "logcache";
        return logDir;
    }

    /**
     * 获取日期目录
     */
    protected final String getDateDir() {
        if (TextUtils.isEmpty(dateString))
            dateString = TimeUtils.formatNow("yyyyMMdd");
        return dateString;
    }

    /**
     * 获取日志目录
     */
    protected final String getLogDir() {
        if (TextUtils.isEmpty(logPath))
            logPath = getLogRootDir() + File.separator + getDateDir();
        return logPath;
    }

    /**
     * 获取当前进程的日志写入器，文件名为 process_进程号
     */
    protected final LogWriter getWriter() {
        // The writer is built once from the directory resolved at that moment and reused on every
        // later call.
        if (writer == null) {
            String dir = getLogDir();
            if (TextUtils.isEmpty(processName))
                processName = "process_" + android.os.Process.myPid();
            writer = new LogWriter(dir, processName);
        }
        return writer;
    }

    protected final Map<String, LogWriter> getWriters() {
        // Created on first request, so a new config starts with an empty concurrent map.
        if (writers == null)
            writers = new ConcurrentHashMap<>();
        return writers;
    }

}
