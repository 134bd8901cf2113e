/*
 * Callbacks from a VideoPlayerView to the overlay drawn over it: bindPlayer attaches the player,
 * the others report position, state changes and buffering.
 */
package com.ak.torch.player;

/**
 * Controls drawn over a VideoPlayerView; implementations are ViewGroups.
 */
public interface PlayerController {
    void bindPlayer(VideoPlayerView player);

    void onProgress(int position);

    void onPlayStarted(int position);

    void onPlaybackStarted(int position, int duration);

    void onReset();

    void onPlayPaused(int position);

    void onPlayCompleted(int position);

    void onBufferingUpdate(int percent);
}
