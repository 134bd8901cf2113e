/*
 * Computes MD5 of a byte array, or streams a file through MD5 to check it, both ending in the same
 * hex formatting.
 */
package com.ak.base.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Utils {

    public static String md5(byte[] data) {
        MessageDigest digest = newDigest();
        digest.update(data);
        return toHex(digest.digest());
    }

    /**
     * True when the file's MD5 equals md5 (hex, any case).
     */
    public static boolean checkMd5(File file, String md5) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            // Reading in 8 KB chunks keeps large files out of memory.
            byte[] buffer = new byte[8192];
            int n;
            // For a non-empty buffer, read returns at least one byte or -1 at end of stream, so
            // the > 0 test stops the loop only at end of file.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest()).equalsIgnoreCase(md5);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a byte such as -1 into 255, giving "ff" rather than a
            // sign-extended value, and %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
