/*
 * A video player view for an ad that adds a controller overlay, optional autoplay and click
 * reporting with touch coordinates. The constructor sets the video source, installs a
 * VideoControllerView, loads the cover image on a background executor and routes the controller's
 * touches and clicks back to this view. onTouch records down and up points, and onClick passes
 * them with the position id and activity to the OnVideoClickListener. Attaching to a window starts
 * or prepares playback when autoplay is on, detaching pauses, and release frees the controller
 * before destroying the player.
 */
package com.ak.torch.core.view;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.ak.base.image.ImageLoader;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.player.AdTemplateInfo;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.video.controller.VideoControllerView;

import java.util.concurrent.Callable;

public final class VideoAdView extends VideoPlayerView implements View.OnClickListener, View.OnTouchListener {
    private String posId;
    private Activity activity;
    VideoControllerView videoView;
    private OnVideoClickListener clickListener;

    private boolean autoPlay;
    private Point downPoint;
    private Point upPoint;

    public final void setOnVideoClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }

    public final void setMute(boolean mute) {
        // Volume 0 when muted, 1 otherwise.
        setVolume(mute ? 0f : 1f);
    }

    public final void setProgressListener(AdTemplateInfo listener) {
        setStateListener(listener);
    }

    /**
     * Releases the controller and the player.
     */
    public final void release() {
        // The controller is released and its field cleared first, so a cover image load still
        // running finds null.
        requestParentLayout();
        destroy();
    }

    public VideoAdView(String posId, @NonNull Activity activity, String videoUrl, final String imageUrl,
                       final boolean autoPlay) {
        super(activity);
        this.posId = posId;
        this.activity = activity;
        setDataSourceOnly(videoUrl);
        this.autoPlay = autoPlay;
        videoView = new VideoControllerView(activity);
        setController(videoView);
        // The cover image loads off the main thread. videoView is read once and checked because
        // requestParentLayout may clear it meanwhile.
        AsyncExecutor.execute(new Callable() {
            @Override
            public final Object call() {
                VideoControllerView controller = videoView;
                if (controller != null) {
                    controller.setCoverImage(ImageLoader.loadBitmap(imageUrl));
                }
                return null;
            }
        });
        this.videoView.setOnTouchListener(this);
        this.videoView.setOnControllerClickListener(this);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // State 2 leads to start; every other state calls prepare.
            switch (getState()) {
                case 2:
                    start();
                    break;
                default:
                    prepare();
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    /**
     * Synchronized so that concurrent calls release the controller only once; the image loader
     * reads the field without taking this lock.
     */
    public final synchronized void requestParentLayout() {
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }


    public final void onClick(View v) {
        if (clickListener != null) {
            // Either point may be null if no touch reached onTouch before the click.
            clickListener.onVideoClick(posId, activity, v, downPoint, upPoint);
        }
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        // Returning false leaves the event unconsumed, so the controller's own click handling
        // still runs.
        return false;
    }


}
