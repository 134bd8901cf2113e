/*
 * Lazily created singleton that forwards tracking calls to MZMonitor, supplying the application
 * context from AppContext. Nothing runs unless ModuleManager reports the module loaded. Only codes
 * 106001 and 106002 return MZMonitor's result; the others return null.
 */
package com.ak.torch.bridge;

import android.view.View;

import com.ak.base.app.AppContext;
import com.ak.base.log.Logger;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.common.bridge.BridgeObject;
import com.miaozhen.mzmonitor.MZMonitor;

/**
 * 功能：秒针代理加载器
 */
public class MonitorBridge implements BridgeObject {
    private static volatile MonitorBridge instance;

    private MonitorBridge() {
    }

    /**
     * @return 单例
     */
    public static MonitorBridge getInstance() {
        if (null == instance) {
            synchronized (MonitorBridge.class) {
                if (null == instance) {
                    instance = new MonitorBridge();
                }
            }
        }
        return instance;
    }

    /**
     * @param code     方法code
     * @param objects 参数
     * @return 返回
     */
    @Override
    public Object invoke(int code, Object... objects) {
        try {
            // The check sits inside the try, so any Throwable from it, from a bad argument cast or
            // from MZMonitor is reported and turned into a null return.
            if (!ModuleManager.isMiaoZhenLoaded()) return null;
            switch (code) {
                case 106001:
                    return MZMonitor.adTrackDisplay(AppContext.get(), (String) objects[0], (View) objects[1]);
                case 106002:
                    return MZMonitor.adTrackVideo(AppContext.get(), (String) objects[0], (View) objects[1], (Integer) objects[2]);
                case 106003:
                    // The argument must be a Long object; an Integer fails the cast and ends up in
                    // the catch.
                    MZMonitor.adTrackStop((Long) objects[0]);
                    break;
                case 106004:
                    MZMonitor.adTrackClick(AppContext.get(), (String) objects[0]);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.report(e);
        }
        return null;
    }
}
