/*
 * Builds the round skip button of a splash ad, which shows the seconds left. The first constructor
 * starts a Timer whose CountdownTask ticks once a second from 5 down, updating the text through
 * AppContext.post and firing skip at zero. The second constructor starts no timer and leaves the
 * countdown to the caller through updateCountdown. A click cancels the timer and fires skip, and
 * fireSkip lets the SkipListener receive at most one onSkip.
 */
package com.ak.torch.core.loader.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class CountdownSkipView extends RelativeLayout implements View.OnClickListener {
    private Timer timer;
    private TextView countdownText;
    private SkipListener skipListener;

    public CountdownSkipView(Context context, SkipListener skipListener) {
        super(context);
        this.skipListener = skipListener;
        timer = new Timer();
        try {
            // The first tick runs with no delay, so 5 shows at once. If scheduling throws, the
            // error is logged and the view is still built, just without a countdown.
            timer.schedule(new CountdownTask(this), 0, 1000);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        initView();
        setOnClickListener(this);
    }

    /**
     * Creates the view without starting the countdown timer.
     */
    public CountdownSkipView(Context context, SkipListener skipListener, byte unused) {
        super(context);
        initView();
        this.skipListener = skipListener;
        setOnClickListener(this);
    }

    /**
     * Used with the timer-less constructor to drive the text from outside.
     */
    public final void updateCountdown(int countdownTime) {
        setCountdownText(String.valueOf(countdownTime));
    }

    /**
     * Posts because timer ticks arrive on the Timer thread rather than the UI thread; e.g. 3 shows
     * the skip label, a line break, then "3s".
     */
    private void setCountdownText(final String countdownTime) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                countdownText.setText("跳过\n" + countdownTime + "s");
            }
        });
    }

    private void initView() {
        countdownText = new TextView(getContext());
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(15.0F);
        countdownText.setGravity(Gravity.CENTER);
        addView(countdownText);
        setGravity(Gravity.CENTER);
        // A 60dp square placed 15dp from the top and right edges; the right-alignment rule only
        // applies when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(60.0F), DensityUtil.dpToPx(60.0F));
        rl.setMargins(0, DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F), 0);
        rl.addRule(ALIGN_PARENT_RIGHT);
        setLayoutParams(rl);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#B1858585"));
        gd.setCornerRadius(0xFF);
        setBackgroundDrawable(gd);
    }

    @Override
    public final void onClick(View v) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        fireSkip();
    }

    /**
     * Clearing the listener under the lock keeps skip to one call, even when a click and the
     * countdown reaching zero both happen.
     */
    private synchronized void fireSkip() {
        if (skipListener != null) {
            skipListener.onSkip();
            skipListener = null;
        }
    }

    /**
     * A no-op for views from the second constructor, whose timer is null.
     */
    public final void cancelTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
            }
        }
    }

    public interface SkipListener {
        void onSkip();
    }

    /**
     * Holds the view weakly so the Timer thread does not keep it alive, and cancels itself once
     * the view has been collected.
     */
    static final class CountdownTask extends TimerTask {
        private WeakReference<CountdownSkipView> owner;
        private int countdownTime;

        CountdownTask(CountdownSkipView owner) {
            this.owner = new WeakReference<>(owner);
            this.countdownTime = 5;
        }

        @Override
        public void run() {
            CountdownSkipView skipView = owner.get();
            if (skipView != null) {
                // Ticks at 0s through 4s show 5, 4, 3, 2 and 1. The tick at 5s finds 0, cancels
                // the task, fires skip, then still shows 0.
                if (countdownTime == 0) {
                    cancel();
                    skipView.fireSkip();
                }
                skipView.setCountdownText(countdownTime-- + "");
            } else {
                cancel();
            }
        }
    }
}
