// Stand-in for the GDT (Tencent Ads) SDK class com.qq.e.ads.rewardvideo.RewardVideoAD: loads a reward video for
// an app id and position id; once shown it plays for VIDEO_TIME ms, then grants the reward and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Fetches nothing: empty appId or posId gives error 4001, else loaded and cached fire at once;
 * showAD plays no video and, 15000 ms after onADShow, always reports completion, reward, then
 * close.
 */
public class RewardVideoAD {
    private static final long VIDEO_TIME = 15000;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "appId or posId is empty"));
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoComplete();
                        listener.onReward();
                        listener.onADClose();
                    }
                }, VIDEO_TIME);
            }
        });
    }

    public interface RewardVideoADListener {
        void onADLoad();

        void onVideoCached();

        void onADShow();

        void onVideoComplete();

        void onReward();

        void onADClose();

        void onError(AdError error);
    }
}
