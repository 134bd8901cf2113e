/*
 * Schedules a task that posts app and device details as JSON to GlobalConfig.cloudUrl and stores
 * the switch settings from the reply. start registers a new instance with TaskManager. onExecute
 * builds the request and hands an HttpTask to NetManager with this object as listener. onSuccess
 * parses the reply, saves the DEFAULTCORE flag to preferences under default_core_switch and passes
 * the whole switch object to CloudSwitchCache. Request failures and exceptions are reported
 * through AdErrorReporter with codes offset from a fixed base.
 */
package com.ak.torch.core.task.update;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.net.HttpRequest;
import com.ak.base.http.HttpTask;
import com.ak.base.net.NetManager;
import com.ak.base.net.NetTask;
import com.ak.base.net.OnRequestListener;
import com.ak.base.task.ScheduledTask;
import com.ak.base.task.TaskManager;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.CommonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.config.PrefsStore;
import com.ak.torch.core.report.AdErrorReporter;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * core sdk更新task
 */

public final class CoreUpdateTask extends ScheduledTask implements OnRequestListener {

    /**
     * Private, so instances come only from start; the task name and the 86400000L value go to
     * ScheduledTask, and a delay of 10 is set.
     */
    private CoreUpdateTask() {
        super("core_update", 86400000L);
        setDelay(10L);
    }

    public static void start() {
        TaskManager.getInstance().addTask(new CoreUpdateTask());
    }

    @Override
    protected final void onExecute() {
        try {
            ErrorLogger.info("core update net task:start");
            // CoreUpdateRequest is filled as a plain JSONObject; each put below adds one field of
            // the request body.
            JSONObject object = new CoreUpdateRequest();
            object.put("pver", 1);
            object.put("channelid", 7);
            object.put("sdkv", GlobalConfig.getSdkVersion());
            object.put("sdkcorev", "3140");
            object.put("appname", AppUtils.getAppName(AppContext.getContext().getPackageName()));
            object.put("apppkg", AppContext.getContext().getPackageName());
            object.put("appv", AppUtils.getVersionName(AppContext.getContext().getPackageName()));
            object.put("appvc", AppUtils.getVersionCode(AppContext.getContext().getPackageName()));
            object.put("os", 1);
            object.put("osv", CommonUtils.getOsVersion());
            object.put("imei", CommonUtils.getImei());
            object.put("m2id", CommonUtils.getM2Id());
            object.put("model", CommonUtils.getModel());
            object.put("brand", CommonUtils.getBrand());
            object.put("net", NetworkUtils.getNetworkType());
            object.put("carrier", CommonUtils.getCarrier());
            // The body is the JSON text of the object above, and request method code 1 is set on
            // it.
            HttpRequest request = new HttpRequest(GlobalConfig.cloudUrl, object.toString());
            request.setRequestMethod(1);
            HttpTask task = new HttpTask(request);
            task.setListener(this);
            NetManager.getInstance().execute(task);
        } catch (Throwable e) {
            // A failure while building or queuing is only logged, so no listener callback follows
            // for this run.
            ErrorLogger.error(e);
        }
    }

    @Override
    public final void onSuccess(int i, byte[] bytes) {
        ErrorLogger.info("core update net task:success");
        try {
            CoreUpdateResult result = new CoreUpdateResult();
            String content = new String(bytes, Charset.defaultCharset());
            // Drops a leading byte order mark, which would otherwise stop the text from parsing as
            // a JSON object.
            if (!TextUtils.isEmpty(content) && content.startsWith("\uFEFF")) {
                content = content.substring(1);
            }
            JSONObject object = new JSONObject(content);
            JSONObject switches = object.optJSONObject("switch");
            // When the reply has no switch object, setSwitch gets null and the DEFAULTCORE lookup
            // is skipped.
            result.setSwitch(switches);
            if (switches != null) {
                switches.optBoolean("CUSBROWSER");
                result.setDefaultCore(switches.optBoolean("DEFAULTCORE"));
                switches.optBoolean("CORE");
            }

            // getJSONObject throws when update is missing or not an object, which jumps to the
            // catch and skips saving the preference and the switches below.
            JSONObject update = object.getJSONObject("update");
            if (update != null) {
                update.optString("sdk_url");
                update.optString("md5");
                update.optInt("ver");
            }
            boolean defaultCloudSwitch = result.isDefaultCore();
            SharedPreferences.Editor editor = PrefsStore.getPreferences().edit();
            editor.putBoolean("default_core_switch", defaultCloudSwitch);
            // commit writes the preference synchronously before the switch cache is saved.
            editor.commit();
            CloudSwitchCache.saveSwitch(result.getSwitch());
        } catch (Throwable e) {
            String error = Log.getStackTraceString(e);
            // Parse and storage errors are reported with the full stack trace under code 10012000.
            new AdErrorReporter(10012000, error).report();
        }
    }

    @Override
    public final void onFailed(NetTask task, int errorCode) {
        ErrorLogger.info("core update net task:fail");
        reportError(errorCode, "OnRequestListenerFailed");
    }

    @Override
    public final void onException(NetTask task, Throwable throwable, String message) {
        reportError(0, "OnRequestListenerException:" + message);
    }

    /**
     * Adds 10010000 to the code: a failure with errorCode 404 reports 10010404, and onException
     * always reports 10010000.
     */
    private static void reportError(int errorCode, String errorMsg) {
        new AdErrorReporter(errorCode + 10010000, errorMsg).report();
    }

    @Override
    public final void onStart(NetTask task) {
    }

    @Override
    protected final String getRecordPath() {
        return PathConfig.getSingleDir();
    }

}
