/*
 * A full-screen reward video page that runs through an activity bridge. onCreate reads a JSON
 * content extra and an orientation extra, builds every view in code inside one RelativeLayout, and
 * starts a video player that calls back into this class. Progress callbacks drive a countdown on
 * the close button, which becomes clickable only when the countdown reaches zero. Completion or a
 * player close switches to an end state with a cover image and a replay button. Lifecycle and
 * playback events go to the static adReporter, which the helper tasks also read and onDestroy
 * clears.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.async.executor.TaskExecutor;
import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.image.ImageLoader;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.view.AdView;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.touch.TouchTapListener;
import com.ak.torch.landingpage.AbstractActivityBridge;
import com.ak.torch.player.AdTemplateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频页面
 */
public final class RewardVideoActivity extends AbstractActivityBridge implements AdTemplateInfo {

    private GestureDetector gestureDetector;
    private RewardEndCardView endCardView;
    private ImageView coverImage;
    private AdLabelView adLabelView;
    private RewardCloseView replayView;
    private MuteToggleView soundButton;
    private AdView videoPlayer;
    private View videoView;
    private RewardTipView closeButton;

    /**
     * Package visible so the helper tasks can read it. It is also what every reporter callback
     * passes as the ad view.
     */
    RelativeLayout rootLayout;
    /**
     * Assigned from outside this class. Every read in this package is guarded by hasAdReporter().
     */
    public static RewardAdCallback adReporter = null;
    /**
     * completeReported lets onAdClose fire at most once per page, even across replays.
     * closeReported stops closePage from sending another exit event after completion or a player
     * close has already been reported. Replay resets only closeReported.
     */
    private boolean completeReported = false, closeReported = false;
    private JSONObject contentJson = null;
    /**
     * currentPosition holds the latest progress position, which closePage uses for its exit
     * report. orientationMode is the "o" extra: 1 means portrait, and any other value means
     * landscape.
     */
    private int currentPosition, orientationMode, mRequestOrientation;
    /**
     * Recorded by the end card's touch listener and read later by the click report task.
     */
    Point touchDownPoint, touchUpPoint;
    private Intent intent;
    private Display display;//获取设备屏幕的信息

    //页面创建
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = this.getActivity().getIntent();
        display = this.getActivity().getWindowManager().getDefaultDisplay();
        try {
            // If the content extra cannot be parsed, the page finishes right away, because every
            // view below depends on contentJson.
            contentJson = new JSONObject(intent.getStringExtra("content"));
            orientationMode = intent.getIntExtra("o", 0);
        } catch (JSONException e) {
            // the page cannot be built without its content
            e.printStackTrace();
            this.getActivity().finish();
            return;
        }

        // 1 为竖屏
        if (orientationMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            } else {
                mRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                mRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        this.getActivity().setRequestedOrientation(mRequestOrientation);

        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shows the page over the lock screen only when the global error code is 1. Otherwise
        // those window flags are cleared.
        if (GlobalConfig.errorCode == 1) {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            ErrorLogger.debug("VideoPageBridge " + "show when locked");
        } else {
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            ErrorLogger.debug("VideoPageBridge " + "remove locked flags");
        }

        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth(), display.getHeight()));
        rootLayout.setBackgroundColor(Color.BLACK);
        this.getActivity().setContentView(rootLayout);

        int contentWidth = contentJson.optInt("w"), contentHeight = contentJson.optInt("h");

        coverImage = new ImageView(getActivity());
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(contentJson.optString("contentimg"), coverImage);
        coverImage.setVisibility(View.GONE);
        rootLayout.addView(coverImage);

        endCardView = new RewardEndCardView(getActivity(), mRequestOrientation, contentJson.optString("logo"), contentJson.optString("title"), contentJson.optString("desc"), contentJson.optString("btntext"));
        // Giving the end card an id lets the mute toggle and the label be placed above it with
        // RelativeLayout rules.
        endCardView.setId(endCardView.hashCode());
        rootLayout.addView(endCardView);
        gestureDetector = new GestureDetector(AppContext.get(), new TouchTapListener(endCardView));
        endCardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The points are stored before the event reaches the gesture detector. A tap's
                    // single-tap-up callback clicks the end card, so touchUpPoint is already set
                    // when that click is reported.
                    touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
        endCardView.setOnClickListener(new RewardClickListener(this));

        replayView = new RewardCloseView(getActivity());
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (videoPlayer != null) {
                    // Replay restores the playing layout and re-arms the exit report before
                    // resetting the player. It does nothing if no player exists.
                    showEndState(false);
                    closeReported = false;
                    videoPlayer.reset();
                }

            }
        });
        rootLayout.addView(replayView);

        closeButton = new RewardTipView(getActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                closePage();
            }
        });
        // The close button stays disabled until onVideoProgress or the end state enables it. The
        // back key checks the same flag.
        closeButton.setClickable(false);

        soundButton = new MuteToggleView(getActivity());
        // The cast assumes the mute toggle already carries RelativeLayout parameters from its own
        // construction.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) soundButton.getLayoutParams());
        layoutParams.addRule(RelativeLayout.ABOVE, endCardView.getId());
        soundButton.setId(soundButton.hashCode());
        soundButton.setLayoutParams(layoutParams);
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                boolean mute = videoPlayer.isMuted();
                soundButton.setMuted(!mute);
                videoPlayer.setMuted(!mute);
            }
        });
        rootLayout.addView(soundButton);

        // The label is built after the mute toggle exists, because its maximum width is derived
        // from the toggle's measured width.
        adLabelView = new AdLabelView(getActivity(), soundButton);
        RelativeLayout.LayoutParams adLayoutParams = ((RelativeLayout.LayoutParams) adLabelView.getLayoutParams());
        adLayoutParams.addRule(RelativeLayout.ABOVE, endCardView.getId());
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adLabelView.setLayoutParams(adLayoutParams);
        String text = contentJson.optString("ext_text").trim();
        // optString yields an empty string for a missing key, which shows just "广告". A value "x"
        // shows "广告-x".
        adLabelView.setText("广告" + (TextUtils.isEmpty(text) ? "" : "-" + text));
        rootLayout.addView(adLabelView);

        // Submitted after rootLayout already holds its overlays, so the task registers a populated
        // root view.
        TaskExecutor.submit(new AdShowTask(this, "ad_show"));
        videoPlayer = new VideoPlayer(getActivity(), contentJson.optString("video", ""), this);
        videoView = videoPlayer.getView();
        RelativeLayout.LayoutParams lps;
        if (orientationMode == 1) {
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
        }
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Adding at index 0 puts the video behind every overlay. It is centred and fills the width
        // in portrait or the height in landscape.
        rootLayout.addView(videoView, 0, lps);
        videoPlayer.show();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        adReporter = null;//置空上报引用
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The changes are posted through AppContext.runOnUiThread. Leaving the end state does not
     * touch the close button, whose state then follows the progress callbacks again.
     */
    private void showEndState(final boolean endState) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (endState) {
                    soundButton.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                    replayView.setVisibility(View.VISIBLE);
                    closeButton.setTipText("关闭");
                    closeButton.setClickable(true);
                } else {
                    soundButton.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    replayView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public final void onVideoStarted(int extra, final int duration) {
        // The cover image takes the video view's current size and centre, so it covers the video
        // frame exactly when the end state shows it.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverImage.setLayoutParams(rp);
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // A duration in milliseconds is shown in whole seconds, so 15500 shows "15秒". The
                // close button is added only when it has no parent yet, so a replay does not add
                // it twice.
                closeButton.setTipText(duration / 1000 + "秒");
                if (closeButton.getParent() == null) {
                    rootLayout.addView(closeButton);
                }
            }
        });
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_START, 0);
        }
    }

    @Override
    public final void onVideoResume(int currentPosition) {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    private void closePage() {
        if (RewardVideoActivity.hasAdReporter()) {
            if (!closeReported) {
                RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_EXIT, currentPosition);
            }
            RewardVideoActivity.adReporter.onAdShow();
        }
        this.getActivity().finish();
    }

    @Override
    public final void onVideoPlay(int currentPosition) {
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_PAUSE, currentPosition);
        }
    }

    @Override
    public final void onVideoPause(int currentPosition) {
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_CONTINUE, currentPosition);
        }
    }

    @Override
    public final void onVideoComplete(int currentPosition) {
        if (RewardVideoActivity.hasAdReporter()) {
            if (!completeReported) {
                RewardVideoActivity.adReporter.onAdClose();
            }
            completeReported = true;
            closeReported = true;
            RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_COMPLETE, currentPosition);
        }
        showEndState(true);
    }

    @Override
    public final void onVideoClose(int currentPosition) {
        closeReported = true;
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.onVideoChanged(rootLayout, TorchNativeAd.VIDEO_EXIT, currentPosition);
        }
        showEndState(true);
    }

    @Override
    public final void onVideoProgress(int position, final int total) {
        this.currentPosition = position;
        // Integer seconds remaining. For total 15000: position 4200 gives 10, so "10秒" is shown
        // and the button is disabled. Position 14100 gives 0, so "关闭" is shown and the button is
        // enabled. A position of 1000000000 or more also forces the enabled state.
        int countDown = (total - position) / 1000;
        if (position < 1000000000 && countDown != 0) {
            closeButton.setTipText(countDown + "秒");
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    closeButton.setClickable(false);
                }
            });
        } else {
            closeButton.setTipText("关闭");
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    closeButton.setClickable(true);
                }
            });
        }
        if (RewardVideoActivity.hasAdReporter()) {
            RewardVideoActivity.adReporter.onVideoProgress(position);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // The back key's UP event is always consumed, and it closes the page only when the
                // close button is enabled. The DOWN event and all other keys return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (closeButton != null && closeButton.isClickable()) {
                        closePage();
                    }

                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    static boolean hasAdReporter() {
        return RewardVideoActivity.adReporter != null;
    }
}
