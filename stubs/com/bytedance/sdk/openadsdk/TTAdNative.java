// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTAdNative: loads feed, splash and reward
// video ads for a code id (position id), built from the app id and code id, answering on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds ads locally from the app id and code id with no network request, unlike the CSJ SDK,
 * which fetches them from its servers; every load answers later on the main thread. Empty code id
 * gives 40004, a feed count of zero or less gives 20001, otherwise count ads with a fixed 690x388
 * image.
 */
public final class TTAdNative {
    private final Context context;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void loadFeedAd(final String codeId, final int count, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(codeId)) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                if (count <= 0) {
                    listener.onError(20001, "no ad");
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    String base = "https://csj.example/" + appId + "/" + codeId + "/" + i;
                    ads.add(new TTFeedAd("CSJ ad " + i + " of " + codeId, "code " + codeId + ", app " + appId,
                            base + "_690x388.jpg", 690, 388, base + "_icon.png"));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadSplashAd(final String codeId, final SplashAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(codeId)) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, "CSJ splash of " + codeId));
            }
        });
    }

    public void loadRewardVideoAd(final String codeId, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(codeId)) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
