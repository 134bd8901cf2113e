/*
 * Wraps a VideoAdView in a FrameLayout for a semi-native ad and exposes a small set of controls:
 * sound, an optional label, playback commands passed to the inner view, and listener wiring. The
 * PlayerEventListener is held both by the inner view and locally, because setSound reports sound
 * changes itself rather than through the player.
 */
package com.ak.torch.videoplayer.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.VideoAdView;
import com.ak.torch.player.PlayerEventListener;

/**
 * Video view of a semi-native ad: a VideoAdView with an optional label. Events go to the
 * PlayerEventListener in its onPlayStart / onPaused / onResumed / ... names.
 */
public final class NativeVideoView extends FrameLayout {
    private final VideoAdView videoView;
    private TextView labelView;
    private PlayerEventListener listener;

    public NativeVideoView(Activity activity, String videoUrl, String coverImg, TorchVideoOption option,
                           final View.OnClickListener clickListener) {
        super(activity);
        // Built without an ad key; autoplay is taken from the option once, at construction.
        videoView = new VideoAdView(null, activity, videoUrl, coverImg, option.isAutoPlay());
        videoView.setOnVideoClickListener(new OnVideoClickListener() {
            @Override
            public void onVideoClick(String key, Activity ctx, View view, Point down, Point up) {
                // The click goes on with this wrapper as its source and the touch points dropped;
                // clickListener must be non-null, or the first click throws.
                clickListener.onClick(NativeVideoView.this);
            }
        });
        addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setSound(boolean sound) {
        // Sound on maps to full volume and off to zero; the listener hears of it only if one was
        // set.
        videoView.setVolume(sound ? 1f : 0f);
        if (listener != null) listener.onSoundChanged(sound);
    }

    public void setLabel(String label) {
        // An empty or null label leaves any existing label as it is; the label view is created
        // once and reused for later texts.
        if (TextUtils.isEmpty(label)) return;
        if (labelView == null) {
            labelView = new TextView(getContext());
            labelView.setTextColor(Color.WHITE);
            labelView.setTextSize(10.0F);
            labelView.setBackgroundColor(0x80000000);
            addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        }
        labelView.setText(label);
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.listener = listener;
        // Kept locally as well, so setSound can report to the same listener.
        videoView.setEventListener(listener);
    }

    /**
     * Resumes a paused video.
     */
    public void playbackVideo() {
        // Any state other than 2 is left alone.
        if (videoView.getState() == 2) videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stop();
    }

    public void release() {
        videoView.release();
    }
}
