/*
 * A gesture listener that turns a single tap into a click on the target view and leaves scrolls
 * and flings unhandled.
 */
package com.ak.torch.core.loader.view.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 单击时触发目标视图的点击事件
 */
public final class TouchTapListener implements GestureDetector.OnGestureListener {

    private View targetView;

    public TouchTapListener(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // Returning true on down keeps the gesture detector tracking the rest of the gesture.
        // Without it, the single-tap-up callback would not be reached.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.targetView != null) {
            // performClick runs the target's own click listener, such as the reward page's click
            // report.
            this.targetView.performClick();
        }
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
}
