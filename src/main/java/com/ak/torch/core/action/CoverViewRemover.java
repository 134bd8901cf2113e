/*
 * Runnable that removes one child view from its parent when run and logs it; resetView posts it
 * through a Handler, so removal waits until its child loop finishes.
 */
package com.ak.torch.core.action;

import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.ErrorLogger;

final class CoverViewRemover implements Runnable {
    private ViewGroup parent;
    private View child;

    CoverViewRemover(ViewGroup parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void run() {
        parent.removeView(child);
        ErrorLogger.debug("DefNativeAdAdapterImpl checkCoverView remove");
    }
}
