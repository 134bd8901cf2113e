// Stand-in for the GDT (Tencent Ads) SDK class com.qq.e.ads.splash.SplashAD: it fetches a splash for an app id
// and position id and shows it in the given container for SHOW_TIME ms (a click on it is an ad click).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long SHOW_TIME = 5000;

    public SplashAD(final Activity activity, final ViewGroup container, final String appId, final String posId, final SplashADListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (container == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "container, appId or posId is empty"));
                    return;
                }
                final TextView view = new TextView(activity);
                view.setText("GDT splash of " + posId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onADPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                        listener.onADDismissed();
                    }
                }, SHOW_TIME);
            }
        });
    }

    public interface SplashADListener {
        void onADPresent();

        void onADClicked();

        void onADDismissed();

        void onNoAD(AdError error);
    }
}
