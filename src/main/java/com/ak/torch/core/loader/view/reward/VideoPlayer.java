/*
 * Adapts a VideoPlayerView to the AdView interface the reward page uses. The constructor builds
 * the view at volume 0 and routes each player event to one AdTemplateInfo callback, with a
 * playback error reported as onVideoClose. show() makes the view visible and gives it the video
 * URL, hide() pauses and hides it, reset() resets the player and sets the same URL again, and
 * release() destroys the view.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.View;

import com.ak.torch.base.view.AdView;
import com.ak.torch.player.AdTemplateInfo;
import com.ak.torch.player.PlayerEventListener;
import com.ak.torch.player.VideoPlayerView;

/**
 * The reward page's player: a VideoPlayerView whose events reach the page's AdTemplateInfo
 * callbacks. It starts muted, as the page's MuteToggleView does, and reset() replays; onVideoPlay
 * reports 82 (pause) and onVideoPause 83 (resume).
 */
final class VideoPlayer implements AdView {

    private final VideoPlayerView playerView;
    private final String videoUrl;
    private final AdTemplateInfo listener;

    VideoPlayer(Activity activity, String videoUrl, AdTemplateInfo listener) {
        this.videoUrl = videoUrl;
        this.listener = listener;
        playerView = new VideoPlayerView(activity);
        // Because it starts at volume 0, sound is heard only after setMuted(false) sets the volume
        // to 1.
        playerView.setVolume(0f);
        playerView.setEventListener(new PlayerEventListener() {
            @Override
            public void onPlaybackStarted(int position, int duration) {
                VideoPlayer.this.listener.onVideoStarted(position, duration);
            }

            @Override
            public void onProgress(int position, int duration, int bufferPercent) {
                VideoPlayer.this.listener.onVideoProgress(position, duration);
            }

            @Override
            public void onPlayPaused(int position) {
                VideoPlayer.this.listener.onVideoPlay(position);
            }

            @Override
            public void onPlayStarted(int position) {
                VideoPlayer.this.listener.onVideoPause(position);
            }

            @Override
            public void onPlayCompleted(int position) {
                VideoPlayer.this.listener.onVideoComplete(position);
            }

            @Override
            public void onError(String reason, int position) {
                // A playback error is passed on as a close at the current position, and the reason
                // string is dropped.
                VideoPlayer.this.listener.onVideoClose(position);
            }
        });
    }

    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void show() {
        playerView.setVisibility(View.VISIBLE);
        // The URL is set only here and in reset(), so the player has no source before show() is
        // first called.
        playerView.setDataSource(videoUrl);
    }

    @Override
    public void hide() {
        playerView.pause();
        playerView.setVisibility(View.GONE);
    }

    @Override
    public void setVisible(boolean visible) {
        // Unlike hide(), this changes only visibility and does not pause playback.
        playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isReady() {
        // playing, paused or ended (VideoPlayerView states 1 to 3)
        return playerView.getState() > 0;
    }

    @Override
    public boolean isMuted() {
        return !playerView.isAudioEnabled();
    }

    @Override
    public void setMuted(boolean muted) {
        playerView.setVolume(muted ? 0f : 1f);
    }

    @Override
    public void reset() {
        playerView.reset();
        // After the player is reset, the same URL is set again, which is how the page replays the
        // video.
        playerView.setDataSource(videoUrl);
    }

    @Override
    public void release() {
        playerView.destroy();
    }
}
