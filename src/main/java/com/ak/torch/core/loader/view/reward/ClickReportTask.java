/*
 * A background task that reports a click with the page's activity, the clicked view and the touch
 * down and up points. The points are read when the task runs, not when it is created.
 */
package com.ak.torch.core.loader.view.reward;

import android.view.View;

import com.ak.async.task.BaseTask;

/**
 * 点击上报任务
 *
 */
final class ClickReportTask extends BaseTask {

    private RewardClickListener listener;
    private View clickView;

    ClickReportTask(RewardClickListener listener, String flag, View clickView) {
        super(flag, 99);
        this.listener = listener;
        this.clickView = clickView;
    }

    @Override
    public final Object call() {
        if (RewardVideoActivity.hasAdReporter()) {
            // Reads the touch points that the page's end card touch listener recorded, through the
            // listener's reference to the page.
            RewardVideoActivity.adReporter.onClickWithPoints(this.listener.activity.getActivity(), this.clickView, this.listener.activity.touchDownPoint, this.listener.activity.touchUpPoint);
        }

        return null;
    }
}
