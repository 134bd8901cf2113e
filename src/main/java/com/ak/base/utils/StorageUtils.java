package com.ak.base.utils;

import com.ak.base.app.AppContext;

import java.io.File;

/**
 * Storage directories of the app. Every result ends with File.separator.
 */
public final class StorageUtils {

    /**
     * The app's own directory on external storage; "" when there is none.
     */
    public static String getPrimaryDir() {
        File dir = AppContext.getContext().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    /**
     * Used when there is no primary directory: the internal files directory.
     */
    public static String getSecondaryDir() {
        return getBaseDir();
    }

    /**
     * The internal files directory, always available.
     */
    public static String getBaseDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The primary directory, else the secondary one.
     */
    public static String getRootDir() {
        String dir = getPrimaryDir();
        return dir.isEmpty() ? getSecondaryDir() : dir;
    }
}
