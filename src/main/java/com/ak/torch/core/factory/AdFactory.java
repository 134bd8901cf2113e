package com.ak.torch.core.factory;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.bridge.CoreBridge;

import org.json.JSONObject;

/**
 * The core's entry point: every call is forwarded by its code to CoreBridge.
 */
public final class AdFactory {
    private static final AdFactory instance = new AdFactory();
    private final CoreBridge bridge = new CoreBridge();

    private AdFactory() {
    }

    public static AdFactory getInstance() {
        return instance;
    }

    public Object invoke(int code, Object... args) {
        return bridge.invoke(code, args);
    }

    /**
     * Builds an ad bean of the given type from its JSON; null when the type is unknown.
     */
    public AdBase create(int type, JSONObject json) {
        return (AdBase) invoke(102007, type, json);
    }
}
