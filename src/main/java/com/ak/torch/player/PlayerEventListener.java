package com.ak.torch.player;

/**
 * Player events. VideoPlayerView receives them from PlayerCore and passes them on under the same
 * names; the native video view's users implement the second set, which the first hands on to.
 * Positions and durations are in milliseconds.
 */
public interface PlayerEventListener {
    // PlayerCore / VideoPlayerView
    default void onPrepared(int position, int duration) {
        onPrepared(position, 0, 0);
    }

    default void onPlaybackStarted(int position, int duration) {
        onPlayStart(position, duration);
    }

    default void onPlayStarted(int position) {
        onResumed(position);
    }

    default void onPlayPaused(int position) {
        onPaused(position);
    }

    default void onPlayCompleted(int position) {
        onCompleted(position);
    }

    /**
     * Playback stopped before the end.
     */
    default void onPlayStopped(int position) {
        onInterrupted(position);
    }

    default void onProgress(int position, int duration, int bufferPercent) {
        onProgressUpdate(position, duration);
    }

    default void onVideoSizeChanged(int width, int height) {
    }

    default void onSeekCompleted(int position) {
    }

    default void onLoadingChanged(boolean loading) {
    }

    default void onInfo(int what) {
    }

    default void onReset() {
    }

    default void onBufferingUpdate(int percent) {
    }

    default void onError(String reason, int position) {
    }

    // native video view (videoplayer.view.NativeVideoView)
    default void onPrepared(int position, int bufferPercent, int adType) {
    }

    default void onPlayStart(int position, int duration) {
    }

    default void onPositionChanged(int position, int duration) {
    }

    default void onCompleted(int position) {
    }

    default void onStateChanged(int state) {
    }

    default void onProgressUpdate(int position, int duration) {
    }

    default void onStopped(int position) {
    }

    default void onInterrupted(int position) {
    }

    default void onResumed(int position) {
    }

    default void onPaused(int position) {
    }

    default void onSoundChanged(boolean soundOn) {
    }
}
