package com.ak.torch.common.bridge;

/**
 * A page that runs inside the SDK's host activity.
 */
public interface ActivityBridge {
}
