package com.ak.torch.player;

/**
 * Video events for an ad template. VideoPlayerView calls the onPlay*, onPrepared, onError and
 * onProgress names; the native video ad, the splash and the reward page each implement their own
 * subset, so every method is a default and the player's names hand on to the others.
 * Positions and durations are in milliseconds.
 */
public interface AdTemplateInfo {
    // called by VideoPlayerView
    default void onPrepared(int position, int duration) {
        onVideoStart(position, duration);
    }

    default void onPlaybackStarted(int position, int duration) {
    }

    default void onPlayStarted(int position) {
        onResumed(position);
        onVideoResume(position);
    }

    default void onPlayPaused(int position) {
        onPaused(position);
        onVideoPause(position);
    }

    default void onPlayCompleted(int position) {
        // the native video ad reports completion (85) from onReplay; its onCompleted reports exit (84)
        onReplay(position);
        onVideoComplete(position);
    }

    default void onPlayStopped(int position) {
    }

    default void onError(int position) {
        onVideoError(position);
    }

    default void onProgress(int position, int duration) {
        onVideoProgress(position, duration);
    }

    // native video ad
    default void onPaused(int position) {
    }

    default void onResumed(int position) {
    }

    default void onReplay(int position) {
    }

    default void onCompleted(int position) {
    }

    // splash
    default void onVideoStart(int position, int duration) {
    }

    default void onVideoPrepared(int duration) {
    }

    default void onVideoPause(int position) {
    }

    default void onVideoResume(int position) {
    }

    default void onVideoComplete(int position) {
    }

    default void onVideoError(int position) {
    }

    default void onVideoProgress(int position, int duration) {
    }

    // reward page
    default void onVideoStarted(int position, int duration) {
    }

    default void onVideoPlay(int position) {
    }

    default void onVideoClose(int position) {
    }
}
