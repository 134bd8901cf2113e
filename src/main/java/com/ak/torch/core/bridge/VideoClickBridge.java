/*
 * Adapts an OnVideoClickListener to the BridgeObject call interface: method code 77601 is
 * forwarded to onVideoClick, other codes or a null listener are ignored, and invoke always returns
 * null.
 */
package com.ak.torch.core.bridge;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.common.bridge.BridgeObject;

public final class VideoClickBridge implements BridgeObject {
    private OnVideoClickListener listener;

    public VideoClickBridge(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final Object invoke(int method, Object... arg) {
        if (listener != null) {
            switch (method) {
                case 77601:
                    // Expects at least five arguments in this order: String, Activity, View,
                    // Point, Point; a shorter array or a wrong type throws here.
                    listener.onVideoClick((String) arg[0], (Activity) arg[1], (View) arg[2],
                            (Point) arg[3], (Point) arg[4]);
                    break;
            }
        }
        return null;
    }
}
