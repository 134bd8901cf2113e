package com.ak.torch.common.bridge;

/**
 * An object reached through numeric command codes.
 */
public interface BridgeObject {
    Object invoke(int code, Object... args);
}
