// Stand-in for the OPPO ad SDK class com.oppo.mobad.api.ad.SplashAd: shows the splash of a position id in the
// given container for SHOW_TIME ms (a click on it is an ad click); it fails while the SDK is not started.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;

/**
 * Shows a plain TextView instead of fetched ad material; it fails with 10001 until
 * MobAdManager.init has set an app id, with 10002 on a null container or empty posId, else
 * dismisses itself after 5000 ms.
 */
public final class SplashAd {
    private static final long SHOW_TIME = 5000;

    public SplashAd(final Activity activity, final String posId, final ViewGroup container, final ISplashAdListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String appId = MobAdManager.getInstance().getAppId();
                if (TextUtils.isEmpty(appId)) {
                    listener.onAdFailed(10001, "sdk not initialized");
                    return;
                }
                if (container == null || TextUtils.isEmpty(posId)) {
                    listener.onAdFailed(10002, "container or posId is empty");
                    return;
                }
                final TextView view = new TextView(activity);
                view.setText("OPPO splash of " + posId + " for " + appId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onAdShow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                        listener.onAdDismissed();
                    }
                }, SHOW_TIME);
            }
        });
    }

    public interface ISplashAdListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(int code, String message);
    }
}
