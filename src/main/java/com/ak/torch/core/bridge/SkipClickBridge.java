/*
 * Adapts an OnSkipClickListener to the BridgeObject call interface: invoke with method code 77602
 * calls onSkipClick, any other code or a null listener does nothing, and the result is always
 * null.
 */
package com.ak.torch.core.bridge;

import com.ak.torch.base.listener.OnSkipClickListener;
import com.ak.torch.common.bridge.BridgeObject;

public final class SkipClickBridge implements BridgeObject {
    private OnSkipClickListener listener;

    public SkipClickBridge(OnSkipClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final Object invoke(int method, Object... arg) {
        if (listener != null) {
            switch (method) {
                case 77602:
                    listener.onSkipClick();
                    break;
            }
        }
        return null;
    }
}
