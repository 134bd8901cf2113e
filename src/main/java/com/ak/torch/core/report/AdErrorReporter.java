package com.ak.torch.core.report;

import android.util.Log;

import com.ak.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Reports an SDK error: its code, message and, when set, the stack trace and extra text.
 */
public final class AdErrorReporter {
    private final JSONObject body = new JSONObject();

    public AdErrorReporter(int code, String message) {
        JsonUtils.put(body, "code", code);
        JsonUtils.put(body, "msg", message);
    }

    public void setThrowable(Throwable throwable) {
        JsonUtils.put(body, "stack", Log.getStackTraceString(throwable));
    }

    public void addInfo(String info) {
        JsonUtils.put(body, "info", info);
    }

    public void addExtra(String extra) {
        JsonUtils.put(body, "extra", extra);
    }

    public void report() {
        ReportClient.report("error", body);
    }
}
