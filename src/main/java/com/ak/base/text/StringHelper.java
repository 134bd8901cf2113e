package com.ak.base.text;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.ak.base.file.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers for keys and file names.
 */
public final class StringHelper {

    /**
     * MD5 hex of the text: fixed length, safe in a file name, equal for equal input.
     */
    public static String hash(String text) {
        return Md5Utils.md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * hash(url) plus the extension of the URL's path, if it has one.
     */
    public static String toFileName(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(ext) ? hash(url) : hash(url) + "." + ext;
    }

    /**
     * Trimmed, lower-case and with runs of white space made one space, so texts that differ only
     * in case or spacing compare equal.
     */
    public static String normalize(String text) {
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * URL-safe Base64 of the text, without padding or line breaks, so it can be part of a file
     * name.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
