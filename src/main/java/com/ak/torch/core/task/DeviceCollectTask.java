package com.ak.torch.core.task;

import com.ak.base.task.ScheduledTask;
import com.ak.base.task.TaskManager;
import com.ak.base.utils.CommonUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.report.ReportClient;

import org.json.JSONObject;

/**
 * Reports the device's fields (as the strategy request gathers them) once a day.
 */
public final class DeviceCollectTask extends ScheduledTask {

    private DeviceCollectTask() {
        super("device_collect", 86400000L);
    }

    public static void schedule() {
        TaskManager.getInstance().addTask(new DeviceCollectTask());
    }

    @Override
    protected void onExecute() {
        JSONObject device = new JSONObject();
        JsonUtils.put(device, "model", CommonUtils.getModel());
        JsonUtils.put(device, "brand", CommonUtils.getBrand());
        JsonUtils.put(device, "osv", CommonUtils.getOsVersion());
        JsonUtils.put(device, "osvint", CommonUtils.getOsVersionInt());
        JsonUtils.put(device, "androidid", CommonUtils.getAndroidId());
        JsonUtils.put(device, "imd5", CommonUtils.getImeiMd5());
        JsonUtils.put(device, "oaid", CommonUtils.getOaid());
        JsonUtils.put(device, "carrier", CommonUtils.getCarrier());
        JsonUtils.put(device, "net", NetworkUtils.getNetworkType());
        JsonUtils.put(device, "sw", ScreenUtils.getScreenWidth());
        JsonUtils.put(device, "sh", ScreenUtils.getScreenHeight());
        JsonUtils.put(device, "dip", ScreenUtils.getDensity());
        JsonUtils.put(device, "fp", GlobalConfig.getFingerPrint());
        ReportClient.report("device", device);
    }

    @Override
    protected String getRecordPath() {
        return PathConfig.getSingleDir();
    }
}
