/*
 * Keeps a full-size, center-cropped cover image over the video and toggles it from the player
 * callbacks: hidden on either start event, shown on reset and completion, left as it is on pause,
 * progress and buffering. Both image and visibility changes go through AppContext.post.
 */
package com.ak.torch.video.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.base.app.AppContext;
import com.ak.torch.player.PlayerController;
import com.ak.torch.player.VideoPlayerView;

/**
 * The layer over an in-feed video: it shows the cover image until playback starts and again
 * after reset or completion, and takes the clicks on the video.
 */
public final class VideoControllerView extends FrameLayout implements PlayerController {
    private final ImageView cover;

    public VideoControllerView(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * May be called from any thread.
     */
    public void setCoverImage(final Bitmap bitmap) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                cover.setImageBitmap(bitmap);
            }
        });
    }

    public void setOnControllerClickListener(View.OnClickListener listener) {
        // Clicks are set on the layer itself, so release() clearing the click listener removes
        // this one.
        setOnClickListener(listener);
    }

    /**
     * Drops the click and touch listeners and the cover bitmap; the cover's visibility is left as
     * it was.
     */
    public void release() {
        setOnClickListener(null);
        setOnTouchListener(null);
        cover.setImageBitmap(null);
    }

    /**
     * Posted like setCoverImage, so player callbacks may call it from any thread; the change is
     * applied when the posted task runs, not at once.
     */
    private void showCover(final boolean show) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                cover.setVisibility(show ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void bindPlayer(VideoPlayerView player) {
        // The layer only follows the player's events.
    }

    @Override
    public void onProgress(int position) {
    }

    @Override
    public void onPlayStarted(int position) {
        showCover(false);
    }

    @Override
    public void onPlaybackStarted(int position, int duration) {
        showCover(false);
    }

    @Override
    public void onReset() {
        showCover(true);
    }

    @Override
    public void onPlayPaused(int position) {
    }

    @Override
    public void onPlayCompleted(int position) {
        showCover(true);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }
}
