package com.ak.base.utils;

public final class FileNameUtils {

    /**
     * The name without characters that file systems reject; null gives "".
     */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "").trim();
    }

    /**
     * "a.apk" gives "a"; a name without an extension is returned as it is.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
