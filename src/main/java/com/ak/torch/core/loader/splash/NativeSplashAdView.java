/*
 * Builds and shows a splash ad on the UI thread, inside either a given container or the activity's
 * content view, and then reports its lifecycle and clicks. The constructor creates a root
 * RelativeLayout holding the ad view, an optional bottom title view and a countdown/skip view,
 * then signals adReady, onAdShow and onAdShowed in that order. Video callbacks feed the countdown
 * and the adapter's video events. Touches record down/up points that the click path later passes
 * to nativeAd.onAdClick. The ad closes through lifecycleHandler.callAdClose when the video
 * completes or the user skips.
 */
package com.ak.torch.core.loader.splash;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.base.app.AppContext;
import com.ak.base.utils.DensityUtil;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.launch.DownloadDialogs;
import com.ak.torch.core.launch.DownloadPromptListener;
import com.ak.torch.core.loader.view.touch.TouchTapListener;
import com.ak.torch.player.AdTemplateInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * splash ad view
 */
public final class NativeSplashAdView implements View.OnClickListener, View.OnTouchListener, CountdownSkipView.SkipListener {
    private ViewGroup contentView;
    /**
     * Root of every splash child view; it receives the touch and click listeners and is the view
     * reported to the adapter as shown.
     */
    RelativeLayout rootLayout;
    private ViewGroup container;
    private SplashAdView templateView;
    private SplashDefaultView bottomView;
    private CountdownSkipView countdownView;

    WeakReference<Activity> activityRef;
    TorchNativeSplashAd nativeAd;
    TorchAdViewListener adListener;
    private SplashLoadCallback loadListener;
    private ActivityLifecycleHandler lifecycleHandler;

    /**
     * Last position from onVideoProgress, later sent with the VIDEO_EXIT event when the user
     * skips.
     */
    private int videoProgress = 0;
    private GestureDetector gestureDetector;

    /**
     * Touch points in rootLayout coordinates, set by onTouch; both stay null until a matching
     * touch event arrives, and they are forwarded as-is on click.
     */
    Point downPoint;
    Point upPoint;

    /**
     * Receives video playback events from the video SplashAdView, turns them into countdown
     * updates and adapter video-state calls.
     */
    private AdTemplateInfo videoListener = new AdTemplateInfo() {
        @Override
        public void onVideoError(int i) {
        }

        @Override
        public void onVideoStart(int position, int total) {
            if (countdownView != null) {
                // The countdown is in whole seconds, so a 5500 ms video shows 5.
                countdownView.updateCountdown(total / 1000);
            }
            nativeAd.getINativeAdapter().onVideoChanged(TorchNativeAd.VIDEO_START, position, 0);
        }

        @Override
        public void onVideoPause(int i) {
            nativeAd.getINativeAdapter().onVideoChanged(TorchNativeAd.VIDEO_PAUSE, i, 0);
        }

        @Override
        public void onVideoResume(int i) {
            nativeAd.getINativeAdapter().onVideoChanged(TorchNativeAd.VIDEO_CONTINUE, i, 0);
        }

        @Override
        public void onVideoComplete(int i) {
            nativeAd.getINativeAdapter().onVideoChanged(TorchNativeAd.VIDEO_COMPLETE, i, 0);
            // Video end closes the splash, but only once the countdown view exists, i.e. after the
            // UI-thread setup in the constructor has run.
            if (countdownView != null) {
                lifecycleHandler.callAdClose();
            }
        }

        @Override
        public void onVideoProgress(int position, int total) {
            if (countdownView != null) {
                videoProgress = position;
                // Remaining time with integer division: total 5000 and position 1200 give 3800 /
                // 1000 = 3 seconds.
                countdownView.updateCountdown((total - position) / 1000);
            }
            nativeAd.getINativeAdapter().updateVideoProgress(position);
        }

        @Override
        public void onVideoPrepared(int i) {
        }
    };

    /**
     * Only stores fields synchronously; all view creation and attachment is posted to the UI
     * thread, so the fields set there are null until that runnable runs.
     */
    public NativeSplashAdView(final WeakReference<Activity> activity, final ViewGroup container, final TorchNativeSplashAd nativeAd,
                              final String title, final String desc, final TorchAdViewListener adListener,
                              final SplashLoadCallback loadListener) {
        this.activityRef = activity;
        this.container = container;
        this.nativeAd = nativeAd;
        this.adListener = adListener;
        lifecycleHandler = new ActivityLifecycleHandler(this.activityRef.get(), adListener, nativeAd.getINativeAdapter());
        this.loadListener = loadListener;
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView = (ViewGroup) activity.get().getWindow().getDecorView().findViewById(android.R.id.content);
                rootLayout = new RelativeLayout(AppContext.getContext());
                gestureDetector = new GestureDetector(AppContext.getContext(), new TouchTapListener(rootLayout));
                rootLayout.setOnTouchListener(NativeSplashAdView.this);
                rootLayout.setOnClickListener(NativeSplashAdView.this);
                // With a container the root is added with the container's default params and no
                // bottom view; without one it fills the activity content view.
                if (container != null) {
                    container.addView(rootLayout);
                } else {
                    contentView.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // The title/desc bottom view exists only in the full-screen case.
                if (container == null) {
                    bottomView = new SplashDefaultView(AppContext.getContext(), title, desc);
                }
                JSONObject ad = nativeAd.getContent();
                if (nativeAd.hasVideo()) {
                    templateView = new SplashAdView(activity.get(), ad.optString("ext_text"), nativeAd.getVideoUrl(), videoListener, false);
                } else {
                    templateView = new SplashAdView(AppContext.getContext(), nativeAd);
                }

                RelativeLayout.LayoutParams tvp = (RelativeLayout.LayoutParams) templateView.getLayoutParams();
                RelativeLayout.LayoutParams bvp;
                // With an empty template type and a bottom view, the bottom view is a 100dp strip
                // and the ad sits above it; otherwise the bottom params fill the parent below the
                // ad view.
                if (TextUtils.isEmpty(templateView.getTemplateType()) && bottomView != null) {
                    bvp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(100.0F));
                    tvp.addRule(RelativeLayout.ABOVE, bottomView.getId());
                } else {
                    bvp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    bvp.addRule(RelativeLayout.BELOW, templateView.getId());
                }
                // Both branches pin the bottom view to the parent's bottom edge.
                bvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (bottomView != null) {
                    rootLayout.addView(bottomView, bvp);
                }
                rootLayout.addView(templateView, tvp);
                rootLayout.requestLayout();

                if (loadListener != null) {
                    loadListener.onRenderFinished();
                }

                // The video case uses the variant constructor; its countdown is then driven by the
                // video callbacks above.
                if (!nativeAd.hasVideo()) {
                    countdownView = new CountdownSkipView(AppContext.getContext(), NativeSplashAdView.this);
                    rootLayout.addView(countdownView);
                } else {
                    countdownView = new CountdownSkipView(AppContext.getContext(), NativeSplashAdView.this, (byte) 0);
                    rootLayout.addView(countdownView);
                }
                // Ready and show callbacks fire only after all views are attached, so listeners
                // see a complete layout.
                lifecycleHandler.adReady();
                adListener.onAdShow();

                if (!TextUtils.isEmpty(templateView.getTemplateType())) {
                    nativeAd.getINativeAdapter().setSplashTemplate(templateView.getTemplateType());
                }
                nativeAd.getINativeAdapter().onAdShowed(rootLayout, false, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click opens a download prompt first; the click is reported only if the user confirms.
        DownloadDialogs dialogs = new DownloadDialogs();
        dialogs.showDownloadPrompt(activityRef, nativeAd.getActionType(), nativeAd.getAPPStatus(), nativeAd.getTitle(), new DownloadPromptListener() {
            @Override
            public void onConfirm() {
                // Marks the click as coming from source 0 before the adapter handles it.
                nativeAd.getINativeAdapter().setClickTkFrom(0);
                nativeAd.onAdClick(activityRef.get(), rootLayout, downPoint, upPoint);
                // The listener callback is posted to the UI thread because onConfirm may run on
                // another thread.
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onAdClick();
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records coordinates and lets the gesture detector decide whether the touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onSkip() {
        // For a ready video, the skip is reported as VIDEO_EXIT at the last known position; the
        // close then happens below.
        if (nativeAd.hasVideo() && templateView != null && templateView.isReady()) {
            templateView.play();
            nativeAd.getINativeAdapter().onVideoChanged(TorchNativeAd.VIDEO_EXIT, videoProgress, 0);
        }

        // The null check keeps a skip from closing the ad before setup has created the countdown
        // view.
        if (countdownView != null) {
            lifecycleHandler.callAdClose();
        }
    }

    /**
     * Hooks activity lifecycle events for this splash; destruction needs no extra work here.
     */
    private final class ActivityLifecycleHandler extends BaseSplashAdHolder {

        public ActivityLifecycleHandler(Activity activity, TorchAdViewListener adListener,
                                        AdAdapter adAdapter) {
            super(activity, adListener, adAdapter);
        }

        @Override
        public void onDestroyed() {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            // Pausing the activity stops the countdown timer so it does not keep running in the
            // background.
            if (countdownView != null) {
                countdownView.cancelTimer();
            }
        }
    }
}
