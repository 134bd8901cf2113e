// Stand-in for the CSJ (Pangle) SDK class com.bytedance.sdk.openadsdk.TTSplashAd: its view, once put on screen,
// shows the splash for SHOW_TIME ms (a click on it is an ad click) and then times out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class TTSplashAd {
    private static final long SHOW_TIME = 5000;
    private final TextView view;
    private AdInteractionListener listener;

    TTSplashAd(Context context, String text) {
        view = new TextView(context);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOver();
                    }
                }, SHOW_TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdTimeOver();
    }
}
