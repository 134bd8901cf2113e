/*
 * A background task that registers the reward page's root layout as a click view with the static
 * ad reporter, and does nothing when no reporter is set.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.async.task.BaseTask;

/*
    广告展示任务
*/
final class AdShowTask extends BaseTask {

    private RewardVideoActivity activity;

    AdShowTask(RewardVideoActivity activity, String flag) {
        super(flag, 99);
        this.activity = activity;
    }

    @Override
    public final Object call() {
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.registerClickView(activity.rootLayout);
        }
        return null;
    }
}
