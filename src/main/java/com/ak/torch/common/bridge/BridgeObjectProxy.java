package com.ak.torch.common.bridge;

import com.ak.base.log.ErrorLogger;

/**
 * Calls a bridge object from another module; a failure there is logged and yields null.
 */
public final class BridgeObjectProxy implements BridgeObject {
    private final BridgeObject target;

    public BridgeObjectProxy(BridgeObject target) {
        this.target = target;
    }

    @Override
    public Object invoke(int code, Object... args) {
        try {
            return target.invoke(code, args);
        } catch (Throwable e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    public static Object check(Object value, Object defaultValue) {
        return value != null ? value : defaultValue;
    }
}
