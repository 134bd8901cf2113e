/*
 * Reports a video click with its key, activity, view and touch points.
 */
package com.ak.torch.base.listener;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public interface OnVideoClickListener {
    void onVideoClick(String key, Activity activity, View view, Point down, Point up);
}
