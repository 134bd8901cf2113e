/*
 * Callback pair reporting when a native ad view is shown or hidden.
 */
package com.ak.torch.base.listener;

import android.view.View;

public interface OnNativeAdListener {
    // 广告展示回调
    void onAdShow(View view);

    // 广告隐藏回调
    void onAdGone(View view);
}
