// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTRewardVideoAd: once shown it plays for
// VIDEO_TIME ms, then verifies the reward and closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * No video plays; the activity is ignored, and 15000 ms after onAdShow it always reports
 * completion, a verified reward, then close.
 */
public final class TTRewardVideoAd {
    private static final long VIDEO_TIME = 15000;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoComplete();
                        listener.onRewardVerify(true);
                        listener.onAdClose();
                    }
                }, VIDEO_TIME);
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }
}
