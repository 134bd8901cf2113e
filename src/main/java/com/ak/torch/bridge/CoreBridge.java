/*
 * Stateless top-level dispatcher. invoke logs the code, then forwards the code and the unchanged
 * argument array to one of five singleton bridges chosen from fixed code lists, and returns that
 * bridge's result as is. Code 8004 and any code not listed return null without doing anything.
 */
package com.ak.torch.bridge;

import com.ak.base.log.Logger;
import com.ak.torch.common.bridge.BridgeObject;

/**
 * 功能：核心桥
 */
public class CoreBridge implements BridgeObject {
    @Override
    public Object invoke(int code, Object... objects) {
        Logger.log("调用方法：" + code);
        switch (code) {
            /*-------------------下载事件-----------------------------*/
            case 8001:
            case 8002:
            case 8003:
            case 103002:
            case 104001:
                return DownloadBridge.getInstance().invoke(code, objects);
            case 8004:
                break;
            /*-------------------广告加载-----------------------------*/
            case 102007:
            case 102008:
            case 102009:
            case 102010:
            case 102013:
            case 102017:
            case 102018:
            case 102019:
                return AdLoadBridge.getInstance().invoke(code, objects);
            /*--------------------广告事件----------------------------*/
            case 103003:
            case 103005:
            case 103006:
            case 103007:
                return AdEventBridge.getInstance().invoke(code, objects);
            // Code 103004 goes to VideoPlayerBridge even though it sits among the codes sent to
            // AdEventBridge.
            case 103004:
                return VideoPlayerBridge.getInstance().invoke(code, objects);
            /*--------------------秒针事件----------------------------*/
            case 106001:
            case 106002:
            case 106003:
            case 106004:
                return MonitorBridge.getInstance().invoke(code, objects);
            default:
                break;
        }
        return null;
    }
}
