package com.ak.base.file;

import com.ak.base.log.ErrorLogger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A string map kept as one JSON object in a file; the constructor loads what the file holds.
 */
public final class JsonFileStore {
    private final File file;
    private JSONObject data;

    public JsonFileStore(String dir, String name) {
        file = new File(dir, name);
        String content = FileUtils.readString(file);
        try {
            data = content.isEmpty() ? new JSONObject() : new JSONObject(content);
        } catch (JSONException e) {
            ErrorLogger.warn(e);
            data = new JSONObject();
        }
    }

    public synchronized void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            ErrorLogger.warn(e);
        }
    }

    public synchronized void save() {
        try {
            FileUtils.writeFile(file, data.toString());
        } catch (IOException e) {
            ErrorLogger.warn(e);
        }
    }

    /**
     * A copy, so clearing the store does not change what a caller is iterating.
     */
    public synchronized JSONObject getAll() {
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Empties the store, in memory and on disk.
     */
    public synchronized void clear() {
        data = new JSONObject();
        save();
    }
}
