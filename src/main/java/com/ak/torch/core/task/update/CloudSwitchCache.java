/*
 * Keeps a JSON object of switch values both in a static field and in a file under the core
 * directory. saveSwitch replaces the in-memory object and writes its text to the file. The getters
 * read from memory and, while the field is still null, parse the file and keep the result.
 * getCacheFile creates the parent directory and an empty file on demand, so a first read finds
 * empty content and falls back to the default. Every failure is logged and turns into the caller's
 * default value instead of an exception.
 */
package com.ak.torch.core.task.update;

import android.text.TextUtils;

import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.PathConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端开关缓存
 */

public final class CloudSwitchCache {

    private static final String cachePath = PathConfig.getCoreDir() + "cloud_switch_cache";

    /**
     * Returns the file object even when directory or file creation did not happen, and returns
     * null only when something throws; readers treat missing or empty content as no cache.
     */
    private static File getCacheFile() {
        try {
            File file = new File(cachePath);
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (FileUtils.makeDirs(parent) && !FileUtils.isExists(file)) {
                    file.createNewFile();
                }
            }
            return file;
        } catch (Throwable e) {
            ErrorLogger.warn(e);
            return null;
        }
    }

    private static JSONObject cachedSwitch = null;

    /**
     * A null argument leaves both memory and file untouched. Memory is updated before the write,
     * so if the write fails the new values still serve the rest of the process but are not there
     * after a restart.
     */
    public static void saveSwitch(JSONObject data) {
        try {
            final File file = getCacheFile();
            if (null != data) {
                cachedSwitch = data;
                if (null != file) {
                    FileUtils.writeString(file, data.toString());
                }
            }
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }
    }

    public static int getSwitchInt(final String key) {
        try {
            if (null == cachedSwitch) {
                File file = getCacheFile();
                if (null != file) {
                    String content = FileUtils.readString(file);
                    if (!TextUtils.isEmpty(content)) {
                        // If parsing throws, cachedSwitch stays null and the next call reads the
                        // file again.
                        cachedSwitch = new JSONObject(content);
                    }
                }
            }
            // A missing cache, a missing key or a non-numeric value all give 6, the same value the
            // catch path returns.
            return null == cachedSwitch ? 6 : cachedSwitch.optInt(key, 6);
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }
        return 6;
    }

    public static boolean getSwitchBoolean(final String key, final boolean defValue) {
        try {
            cachedSwitch = loadCache();
            return null == cachedSwitch ? defValue : cachedSwitch.optBoolean(key, defValue);
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }
        return defValue;
    }

    public static String getSwitchString(final String key, final String defValue) {
        try {
            cachedSwitch = loadCache();
            return null == cachedSwitch ? defValue : cachedSwitch.optString(key, defValue);
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }
        return defValue;
    }

    /**
     * Fills cachedSwitch from the file when it is null and returns it, which may still be null; a
     * JSONException from malformed content goes to the caller, which then returns its default.
     */
    private static JSONObject loadCache() throws JSONException {
        if (null == cachedSwitch) {
            File file = getCacheFile();
            if (null != file) {
                String content = FileUtils.readString(file);
                if (!TextUtils.isEmpty(content)) {
                    cachedSwitch = new JSONObject(content);
                }
            }
        }
        return cachedSwitch;
    }
}
