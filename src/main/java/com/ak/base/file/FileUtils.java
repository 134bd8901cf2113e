package com.ak.base.file;

import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public final class FileUtils {

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Like readFile, but a file that cannot be read gives "".
     */
    public static String readString(File file) {
        try {
            return readFile(file);
        } catch (IOException e) {
            ErrorLogger.warn(e);
            return "";
        }
    }

    /**
     * Replaces the file's content; missing parent directories are created.
     */
    public static void writeFile(File file, String content) throws IOException {
        makeDirs(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void writeString(File file, String content) throws IOException {
        writeFile(file, content);
    }

    /**
     * True when the directory exists or was created.
     */
    public static boolean makeDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean isExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(File file) {
        return isExists(file);
    }

    /**
     * Creates the file, empty, with its parent directories, unless it exists.
     */
    public static void createFile(File file) throws IOException {
        makeDirs(file.getParentFile());
        file.createNewFile();
    }

    /**
     * Deletes every entry of dir except the child named keepName.
     */
    public static void cleanExcept(String dir, String keepName) {
        File[] children = new File(dir).listFiles();
        if (children == null) return;
        for (File child : children) {
            if (!child.getName().equals(keepName)) {
                delete(child);
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * True when the file's MD5 equals the expected hex digest; an empty expected digest gives
     * nothing to compare against and passes.
     */
    public static boolean checkMd5(File file, String expectedMd5) throws IOException {
        return TextUtils.isEmpty(expectedMd5) || Md5Utils.checkMd5(file, expectedMd5);
    }
}
