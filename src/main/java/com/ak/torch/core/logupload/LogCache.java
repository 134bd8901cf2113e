package com.ak.torch.core.logupload;

import android.text.TextUtils;

import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports kept after a failed send, one LogPayloadEncoder entry per line, in the date folders
 * under the log root (LogCacheConfig).
 */
public final class LogCache {
    private static final LogCache instance = new LogCache();
    private LogCacheConfig config;
    private final List<String> logs = new ArrayList<>();

    private LogCache() {
    }

    public static LogCache getInstance() {
        return instance;
    }

    public synchronized void setConfig(LogCacheConfig config) {
        this.config = config;
    }

    /**
     * Appends the entry to this process's file of the day.
     */
    public synchronized void add(String entry) {
        try {
            config().getWriter().write(entry);
            logs.add(entry);
        } catch (IOException e) {
            ErrorLogger.warn(e);
        }
    }

    /**
     * Reads every entry of every file under the log root.
     */
    public synchronized void load() {
        logs.clear();
        for (File file : files()) {
            logs.addAll(lines(file));
        }
    }

    /**
     * A copy, so entries can be removed while it is walked.
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /**
     * Drops the entry from memory and from the file that holds it; a file left empty is deleted.
     */
    public synchronized void remove(String entry) {
        logs.remove(entry);
        for (File file : files()) {
            List<String> lines = lines(file);
            if (lines.remove(entry)) {
                try {
                    if (lines.isEmpty()) {
                        FileUtils.delete(file);
                    } else {
                        FileUtils.writeString(file, TextUtils.join("\n", lines) + "\n");
                    }
                } catch (IOException e) {
                    ErrorLogger.warn(e);
                }
                return;
            }
        }
    }

    private LogCacheConfig config() {
        if (config == null) {
            config = new LogCacheConfig();
        }
        return config;
    }

    private List<File> files() {
        List<File> files = new ArrayList<>();
        File[] dates = new File(config().getLogRootDir()).listFiles();
        if (dates != null) {
            for (File date : dates) {
                File[] inDate = date.listFiles();
                if (inDate != null) {
                    files.addAll(Arrays.asList(inDate));
                }
            }
        }
        return files;
    }

    private static List<String> lines(File file) {
        List<String> lines = new ArrayList<>();
        for (String line : FileUtils.readString(file).split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
