/*
 * Once a day sends the device's model, brand, OS version, Android id and OAID as a "device"
 * report. schedule() registers the task with TaskManager, which calls onExecute; the run record is
 * kept in PathConfig's single directory.
 */
package com.ak.torch.core.task;

import com.ak.base.task.ScheduledTask;
import com.ak.base.task.TaskManager;
import com.ak.base.utils.CommonUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.report.ReportClient;

import org.json.JSONObject;

/**
 * Reports the device (model, brand, OS version and ids, named as in the strategy request) once a day.
 */
public final class DeviceCollectTask extends ScheduledTask {

    private DeviceCollectTask() {
        // 86,400,000 ms is 24 hours between runs.
        super("device_collect", 86400000L);
    }

    public static void schedule() {
        TaskManager.getInstance().addTask(new DeviceCollectTask());
    }

    @Override
    protected void onExecute() {
        // A fresh object is built on each run, so every report carries the values read at that
        // moment.
        JSONObject device = new JSONObject();
        JsonUtils.put(device, "model", CommonUtils.getModel());
        JsonUtils.put(device, "brand", CommonUtils.getBrand());
        JsonUtils.put(device, "osv", CommonUtils.getOsVersion());
        JsonUtils.put(device, "androidid", CommonUtils.getAndroidId());
        JsonUtils.put(device, "oaid", CommonUtils.getOaid());
        ReportClient.report("device", device);
    }

    @Override
    protected String getRecordPath() {
        return PathConfig.getSingleDir();
    }
}
