/*
 * Forwards every numeric command, with its arguments, to the wrapped bridge object and returns its
 * result unchanged; check swaps a null result for a given default.
 */
package com.ak.torch.common.bridge;

/**
 * Calls a bridge object from another module.
 */
public final class BridgeObjectProxy implements BridgeObject {
    private final BridgeObject target;

    public BridgeObjectProxy(BridgeObject target) {
        this.target = target;
    }

    @Override
    public Object invoke(int code, Object... args) {
        return target.invoke(code, args);
    }

    public static Object check(Object value, Object defaultValue) {
        return value != null ? value : defaultValue;
    }
}
