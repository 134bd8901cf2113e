package com.ak.torch.core.task.update;

import org.json.JSONObject;

/**
 * The answer of the cloud switch request: the switches and the DEFAULTCORE flag.
 */
public final class CoreUpdateResult {
    private JSONObject switches;
    private boolean defaultCore;

    public JSONObject getSwitch() {
        return switches;
    }

    public void setSwitch(JSONObject switches) {
        this.switches = switches;
    }

    public boolean isDefaultCore() {
        return defaultCore;
    }

    public void setDefaultCore(boolean defaultCore) {
        this.defaultCore = defaultCore;
    }
}
