package com.ak.torch.core.report;

import com.ak.base.app.AppContext;
import com.ak.base.http.CompressedHttpTask;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpListener;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpResponse;
import com.ak.base.http.HttpTask;
import com.ak.base.http.RequestProperty;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.core.logupload.LogCache;
import com.ak.torch.core.logupload.LogPayloadEncoder;

import org.json.JSONObject;

/**
 * Posts reports to the report endpoint. A failed send can be kept in LogCache, from which
 * LogReuploadTask sends it again.
 */
public final class ReportClient {

    /**
     * Sends one report of the given kind ("track", "error", ...) to GlobalConfig.reportUrl; it is
     * kept for re-upload when the send fails.
     */
    public static void report(String kind, JSONObject body) {
        JsonUtils.put(body, "report", kind);
        JsonUtils.put(body, "sdkv", GlobalConfig.getSdkVersion());
        JsonUtils.put(body, "pkg", AppContext.getContext().getPackageName());
        JsonUtils.put(body, "time", TimeUtils.currentTimeMillis());
        send(GlobalConfig.reportUrl, body.toString(), false, true, false, kind, null);
    }

    /**
     * Posts body to url, gzip-compressed when compress is set. When cache is set a failed send is
     * stored in LogCache. The action (may be null) is called on the HTTP thread. The fifth argument
     * is false at every call and is not read.
     */
    public static void send(String url, String body, boolean compress, final boolean cache, boolean unused,
                            final String tag, final IAdAction action) {
        RequestProperty request = new RequestProperty(url, body.getBytes());
        HttpTask task = compress ? new CompressedHttpTask(request) : new HttpPostTask(request);
        task.setListener(new HttpListener() {
            @Override
            public void onStart(HttpTask task) {
            }

            @Override
            public void onSuccess(int responseCode, byte[] response) {
                if (action != null) {
                    action.onSuccess(null, new HttpResponse(responseCode, response));
                }
            }

            @Override
            public void onStatusError(HttpTask task, int stateCode) {
                onFailed(task, stateCode);
            }

            @Override
            public void onException(HttpTask task, Throwable exception, String extra) {
                ErrorLogger.warn(exception);
                onFailed(task, -1);
            }

            private void onFailed(HttpTask task, int error) {
                ErrorLogger.info("report " + tag + " failed: " + error);
                if (cache) {
                    try {
                        LogCache.getInstance().add(LogPayloadEncoder.encode(task));
                    } catch (Throwable e) {
                        ErrorLogger.warn(e);
                    }
                }
                if (action != null) {
                    action.onFailure(error);
                }
            }
        });
        HttpExecutor.getInstance().execute(task);
    }
}
