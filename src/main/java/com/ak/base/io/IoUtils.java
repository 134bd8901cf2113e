package com.ak.base.io;

import java.io.Closeable;

public final class IoUtils {

    /**
     * Closes c if it is not null, ignoring any failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
