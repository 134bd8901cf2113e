package com.ak.torch.common.base;

import org.json.JSONObject;

/**
 * Lets the developer take over a click: actionType 8 deep link, 16 open the installed app,
 * otherwise the ad's action type. action, when given, performs the SDK's own handling.
 */
public interface ActionCallBack {
    void onAction(int actionType, JSONObject extra, Action action);

    interface Action {
        boolean doAction();
    }
}
