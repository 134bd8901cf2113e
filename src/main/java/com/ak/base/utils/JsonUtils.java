package com.ak.base.utils;

import com.ak.base.log.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON access without checked exceptions.
 */
public final class JsonUtils {

    /**
     * Puts the value; a null object is left alone and a JSONException is only logged.
     */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null) return;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ErrorLogger.warn(e);
        }
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    /**
     * The array under key, or an empty array when there is none.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
