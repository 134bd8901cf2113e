package com.ak.base.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends log lines to one file, dir/fileName.
 */
public final class LogWriter {
    private final File file;

    public LogWriter(String dir, String fileName) {
        file = new File(dir, fileName);
    }

    /**
     * Appends the line and a line break; missing directories are created.
     */
    public synchronized void write(String line) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write((line + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
