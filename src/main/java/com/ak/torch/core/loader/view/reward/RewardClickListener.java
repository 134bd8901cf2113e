/*
 * Handles each click by submitting a click report task through the task executor, so the report
 * runs as a task instead of inside the click handler.
 */
package com.ak.torch.core.loader.view.reward;

import android.view.View;

import com.ak.async.executor.TaskExecutor;

/**
 * 点击事件监听
 *
 */
final class RewardClickListener implements View.OnClickListener {

    final RewardVideoActivity activity;

    RewardClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View clickView) {
        TaskExecutor.submit(new ClickReportTask(this, "prepare", clickView));
    }
}
