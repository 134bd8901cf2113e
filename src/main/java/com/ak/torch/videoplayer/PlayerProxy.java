/*
 * Wraps a VideoAdView behind the numeric-command bridge interface. invoke stores settings, bridges
 * and the callback in fields, and getView builds the view tree once from them. Settings sent
 * before the first 77001 reach the VideoAdView through its constructor and setters. Later settings
 * act on the live view only where the code handles it: mute, prepare and the skip label's
 * visibility. Player events come back through the events listener to the adapter's onVideoChanged
 * and updateVideoProgress, and to the OnVideoCallback when one was set.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.OnVideoCallback;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.view.VideoAdView;
import com.ak.torch.player.PlayerEventListener;

/**
 * Video player handed out by VideoPlayerBridge (103004). It plays the ad's video in a VideoAdView,
 * reports 81-85 and the progress to the ad, and answers the commands AdActionHandler sends:
 * 77001 view, 77003 no autoplay, 77004 play (mute), 77010 release, 77014 video-click bridge,
 * 77015 skip bridge, 77016 mute, 77018 OnVideoCallback.
 */
public final class PlayerProxy implements BridgeObject {
    private final Activity activity;
    private final AdAdapter adapter;
    private final ExpressAdSize size;
    /**
     * Read only when getView constructs the VideoAdView, so a change after the first 77001 does
     * not reach the player's constructor.
     */
    private boolean autoPlay;
    /**
     * Kept so that a mute chosen before the view exists can be applied when getView creates it.
     */
    private boolean mute;
    /**
     * Null until 77014; the click handler reads it on each click, so it may be set before or after
     * the view is built.
     */
    private BridgeObject clickBridge;
    /**
     * Null until 77015; read both when the skip label is built and on each click of that label.
     */
    private BridgeObject skipBridge;
    private OnVideoCallback videoCallback;
    /**
     * Null until the first 77001. Once set, getView returns it and every event report carries it.
     */
    private FrameLayout layout;
    /**
     * Null until getView runs, so every command that touches the player checks for null first.
     */
    private VideoAdView videoView;
    private TextView skipView;

    /**
     * Only stores its arguments; no view exists until the first 77001, and size may be null.
     */
    public PlayerProxy(Activity activity, AdAdapter adapter, boolean autoPlay, ExpressAdSize size) {
        this.activity = activity;
        this.adapter = adapter;
        this.autoPlay = autoPlay;
        this.size = size;
    }

    @Override
    public Object invoke(int code, Object... args) {
        // Every command except 77001 returns null. Codes 77004, 77014, 77015, 77016 and 77018 cast
        // args[0], so they need at least one argument of the matching type, and a null Boolean
        // fails on unboxing.
        switch (code) {
            case 77001:
                return getView();
            case 77003:
                autoPlay = false;
                break;
            case 77004:
                // On a view that is not built yet, only the flag matters; on a built view, only
                // the prepare call below has any effect.
                autoPlay = true;
                setMute((Boolean) args[0]);
                if (videoView != null) videoView.prepare();
                break;
            case 77010:
                // When the view was never built, this does nothing.
                if (videoView != null) {
                    videoView.stop();
                    videoView.release();
                }
                break;
            case 77014:
                clickBridge = (BridgeObject) args[0];
                break;
            case 77015:
                skipBridge = (BridgeObject) args[0];
                // If the label already exists it is shown now; otherwise getView reads skipBridge
                // when it builds the label.
                if (skipView != null) skipView.setVisibility(View.VISIBLE);
                break;
            case 77016:
                setMute((Boolean) args[0]);
                break;
            case 77018:
                videoCallback = (OnVideoCallback) args[0];
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Storing the value first lets getView apply it to a view created later.
     */
    private void setMute(boolean mute) {
        this.mute = mute;
        if (videoView != null) videoView.setMute(mute);
    }

    /**
     * Built on the first 77001, so the autoplay and mute sent before it apply.
     */
    private View getView() {
        // Later calls return the same layout, so one proxy yields a single view tree.
        if (layout != null) return layout;
        layout = new FrameLayout(activity);
        // Without a size the layout gets no params of its own. A height of 0 dp gives
        // WRAP_CONTENT: width 720 px with height 0 dp gives 720 px by WRAP_CONTENT. Any other
        // height uses its pixel value.
        if (size != null) {
            layout.setLayoutParams(new ViewGroup.LayoutParams(size.getWidthPx(),
                    size.getHeightDp() == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.getHeightPx()));
        }
        // When the content has no video key, the URL is empty rather than null.
        String url = adapter.getContent().optString(VideoKeys.VIDEO_URL, "");
        videoView = new VideoAdView(adapter.getKey(), activity, url, adapter.getContentImg(), autoPlay);
        // Applies a mute chosen by 77004 or 77016 before the view existed.
        videoView.setMute(mute);
        // The listener is attached only here, after layout is assigned, so its reports never carry
        // a null layout.
        videoView.setEventListener(events);
        videoView.setOnVideoClickListener(new OnVideoClickListener() {
            @Override
            public void onVideoClick(String key, Activity ctx, View view, Point down, Point up) {
                // without a video-click bridge a click on the video is an ad click
                if (clickBridge != null) {
                    // The bridge receives the same key, activity, view and points under code
                    // 77601.
                    clickBridge.invoke(77601, key, ctx, view, down, up);
                } else {
                    adapter.onAdClick(ctx, view, down, up);
                }
            }
        });
        layout.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        skipView = new TextView(activity);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x80000000);
        skipView.setPadding(24, 8, 24, 8);
        // Visible from the start only when 77015 came first; a later 77015 shows it through
        // invoke.
        skipView.setVisibility(skipBridge != null ? View.VISIBLE : View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipBridge != null) skipBridge.invoke(77602);
            }
        });
        // Added after the video, so it draws over it in the top-right corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        layout.addView(skipView, lp);
        return layout;
    }

    /**
     * Each playback state sends an onVideoChanged code with the current position and 0 as the last
     * argument. It then calls the matching OnVideoCallback method, if 77018 supplied one.
     */
    private final PlayerEventListener events = new PlayerEventListener() {
        @Override
        public void onPlayStart(int position, int duration) {
            adapter.onVideoChanged(layout, 81, position, 0);
            if (videoCallback != null) videoCallback.onVideoPlayed();
        }

        @Override
        public void onPaused(int position) {
            adapter.onVideoChanged(layout, 82, position, 0);
            if (videoCallback != null) videoCallback.onVideoPaused(position);
        }

        @Override
        public void onResumed(int position) {
            adapter.onVideoChanged(layout, 83, position, 0);
            if (videoCallback != null) videoCallback.onVideoContinue(position);
        }

        @Override
        public void onInterrupted(int position) {
            adapter.onVideoChanged(layout, 84, position, 0);
            if (videoCallback != null) videoCallback.onVideoStopped(position);
        }

        @Override
        public void onError(String reason, int position) {
            // An error uses the same code as an interruption, 84, but the callback is not told.
            adapter.onVideoChanged(layout, 84, position, 0);
        }

        @Override
        public void onCompleted(int position) {
            adapter.onVideoChanged(layout, 85, position, 0);
            if (videoCallback != null) videoCallback.onVideoCompleted();
        }

        @Override
        public void onProgressUpdate(int position, int duration) {
            // Only the position goes to the adapter; the duration is dropped.
            adapter.updateVideoProgress(position);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // Buffering progress reaches only the callback, never the adapter.
            if (videoCallback != null) videoCallback.onBufferReady(percent);
        }
    };
}
