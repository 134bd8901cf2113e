/*
 * Sends one stats report a day through ReportClient. schedule() hands a new task to TaskManager
 * under the name sdk_stats with a one-day period. When the task runs, onExecute puts the fixed
 * core version string, the host package's version name and ModuleManager's module type list into
 * one JSON object, reported as "stats". The task's record path is PathConfig's single directory.
 */
package com.ak.torch.core.stats;

import com.ak.base.app.AppContext;
import com.ak.base.task.ScheduledTask;
import com.ak.base.task.TaskManager;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.core.report.ReportClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports once a day that the SDK is in use: core version, host app version and loaded modules.
 */
public final class StatsTask extends ScheduledTask {

    private StatsTask() {
        // 86,400,000 ms is 24 hours, the period between runs.
        super("sdk_stats", 86400000L);
    }

    public static void schedule() {
        TaskManager.getInstance().addTask(new StatsTask());
    }

    @Override
    protected void onExecute() {
        String pkg = AppContext.getContext().getPackageName();
        JSONObject stats = new JSONObject();
        JsonUtils.put(stats, "sdkcorev", "3140");
        JsonUtils.put(stats, "appv", AppUtils.getVersionName(pkg));
        JsonUtils.put(stats, "modules", new JSONArray(ModuleManager.moduleTypeList));
        ReportClient.report("stats", stats);
    }

    @Override
    protected String getRecordPath() {
        return PathConfig.getSingleDir();
    }
}
