package com.ak.torch.core.logupload;

import com.ak.base.utils.JsonUtils;
import com.ak.torch.core.report.ReportClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a log line, made of the given values, to the report endpoint (Core.invokeLog).
 */
public final class LogReporter {
    public static Object report(Object... objs) {
        JSONArray values = new JSONArray();
        for (Object obj : objs) {
            values.put(String.valueOf(obj));
        }
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "log", values);
        ReportClient.report("log", body);
        return null;
    }
}
