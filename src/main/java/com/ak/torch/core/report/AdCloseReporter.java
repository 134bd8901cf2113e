package com.ak.torch.core.report;

import com.ak.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Reports that an ad was closed.
 */
public final class AdCloseReporter {
    private static final AdCloseReporter instance = new AdCloseReporter();

    private AdCloseReporter() {
    }

    public static AdCloseReporter getInstance() {
        return instance;
    }

    /**
     * code: 1 closed by the user, 2 the app went to the background.
     */
    public void reportClose(int code, String requestId, int plId, String torchSpaceId) {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "code", code);
        JsonUtils.put(body, "reqid", requestId);
        JsonUtils.put(body, "plid", plId);
        JsonUtils.put(body, "torch_spaceid", torchSpaceId);
        ReportClient.report("close", body);
    }
}
