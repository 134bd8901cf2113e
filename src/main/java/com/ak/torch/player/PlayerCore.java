/*
 * Wraps one MediaPlayer with a numeric state and passes its callbacks on to a PlayerEventListener.
 * setDataSource, prepare and play move the state from 1 to 5, 2, 3 and 4, while pause, suspend,
 * stop, reset and release move it to 6, 9, 8 or 1; each public call checks the state first so
 * MediaPlayer is only called where that is allowed. While playing, a runnable on a main-looper
 * handler reports position, duration and buffer percent every 500 ms. The started flag tells play
 * whether to report a new playback or a resume, and tells stop whether there was anything to
 * report.
 */
package com.ak.torch.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ak.base.log.ErrorLogger;

/**
 * Plays one source with android.media.MediaPlayer for VideoPlayerView.
 * States: 1 idle, 2 preparing, 3 prepared, 4 playing, 5 source set, 6 paused, 7 completed,
 * 8 stopped or failed, 9 suspended while the activity is in the background.
 * A prepared source starts playing unless paused while preparing; the Object/boolean flags passed in mean "sound on".
 * Positions and durations are in milliseconds.
 */
public final class PlayerCore implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Bound to the main looper, so progressTask always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PlayerEventListener listener;
    private Surface surface;
    private String source;
    private int state = 1;
    /**
     * Whether playback has begun since the last prepare or completion: the next start is then a
     * resume (onPlayStarted) rather than a new playback (onPlaybackStarted).
     */
    private boolean started;
    private int position;
    private int duration;
    private int bufferPercent;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the state leaves 4, so a run already posted before a pause or
            // completion reports nothing more.
            if (state != 4) return;
            position = mediaPlayer.getCurrentPosition();
            if (listener != null) listener.onProgress(position, duration, bufferPercent);
            // Reschedules itself; ten seconds of playback give about twenty progress reports.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PlayerCore(PlayerEventListener listener) {
        this.listener = listener;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns false when the player cannot take the source; the core then stays idle.
     */
    public boolean setDataSource(String source) {
        this.source = source;
        handler.removeCallbacks(progressTask);
        try {
            // A new MediaPlayer is already idle; in any other state reset must come first, since
            // MediaPlayer only accepts a data source when idle.
            if (state != 1) mediaPlayer.reset();
            state = 1;
            mediaPlayer.setDataSource(source);
            state = 5;
            return true;
        } catch (Exception e) {
            ErrorLogger.log("setDataSource failed: " + source + " " + e);
            // State is still 1 here and the source is remembered, so a later prepare tries the
            // same source again.
            mediaPlayer.reset();
            return false;
        }
    }

    public void prepare(Object soundOn) {
        // The volume is applied first, even when prepare then fails or does nothing.
        setSound(soundOn);
        switch (state) {
            case 1:
            case 8:
                // idle after a rejected source or a reset, or stopped: the source is set again
                if (!setDataSource(source)) {
                    if (listener != null) listener.onError("unsupported source: " + source, position);
                    return;
                }
                // fall through: the source is set
            case 5:
                // Clearing started makes the first play after this preparation report
                // onPlaybackStarted.
                state = 2;
                started = false;
                if (listener != null) listener.onLoadingChanged(true);
                mediaPlayer.prepareAsync();
                break;
            case 3:
            case 6:
            case 7:
            case 9:
                // Prepared, paused, completed or suspended sources start straight away; in states
                // 2 and 4 prepare only changes the volume.
                play();
                break;
            default:
                break;
        }
    }

    public void start(Object soundOn) {
        // A set or stopped source goes through prepare; in states 1, 2 and 4 start only applies
        // the volume.
        if (state == 5 || state == 8) {
            prepare(soundOn);
            return;
        }
        setSound(soundOn);
        if (state == 3 || state == 6 || state == 7 || state == 9) play();
    }

    /**
     * Only sets the volume from the flag: true plays at 1, false mutes.
     */
    public void setPlayWhenReady(boolean soundOn) {
        setSound(soundOn);
    }

    public void pause() {
        if (state == 2) {
            // still preparing: it stays paused once prepared
            state = 6;
        } else if (state == 4) {
            mediaPlayer.pause();
            state = 6;
            handler.removeCallbacks(progressTask);
            // The pause callback is only sent when playback was actually running.
            if (listener != null) listener.onPlayPaused(currentPosition());
        }
    }

    /**
     * Like pause, but marks the core as stopped by the activity going to the background.
     */
    public void suspend() {
        pause();
        // Pausing while preparing also ends in 9, and onPrepared then keeps the source stopped
        // until start or prepare is called.
        if (state == 6) state = 9;
    }

    public void stop() {
        // Read before reset, because the position is no longer available from MediaPlayer
        // afterwards.
        int at = currentPosition();
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        state = 8;
        // onPlayStopped is only sent when playback began since the last prepare or completion.
        if (started && listener != null) listener.onPlayStopped(at);
        started = false;
    }

    public void reset() {
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        state = 1;
        started = false;
        position = 0;
        // Unlike stop, the state returns to 1 and the position to 0, and the listener always hears
        // onReset.
        if (listener != null) listener.onReset();
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        // The listener is dropped first, so no callback reaches it once release has begun.
        listener = null;
        mediaPlayer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        state = 1;
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setSurface(SurfaceTexture surfaceTexture) {
        Surface old = surface;
        // The new surface is attached before the old one is released, so the player never holds a
        // released surface.
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        if (old != null) old.release();
    }

    private void setSound(Object soundOn) {
        // Only a Boolean true turns sound on; null or any other object mutes.
        setVolume(Boolean.TRUE.equals(soundOn) ? 1f : 0f);
    }

    private int currentPosition() {
        // Before playback begins the cached value is used: 0 after prepare or reset, the duration
        // after completion.
        if (started) position = mediaPlayer.getCurrentPosition();
        return position;
    }

    private void play() {
        // Read before started is set. Example: the first play after prepare sends
        // onPlaybackStarted(0, duration); a play after pause sends onPlayStarted with the current
        // position.
        boolean resumed = started;
        mediaPlayer.start();
        state = 4;
        started = true;
        int at = currentPosition();
        if (listener != null) {
            if (resumed) {
                listener.onPlayStarted(at);
            } else {
                listener.onPlaybackStarted(at, duration);
            }
        }
        // Removing before posting keeps a single progress loop running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // paused or suspended while preparing: stays so until started
        boolean paused = state != 2;
        // The state is 6 or 9 only when pause or suspend came during preparation; it then stays
        // so, and a later start or prepare calls play.
        if (!paused) state = 3;
        duration = mp.getDuration();
        position = 0;
        if (listener != null) {
            listener.onLoadingChanged(false);
            // The listener always gets position 0 and the duration, even when the source stays
            // paused.
            listener.onPrepared(0, duration);
        }
        if (!paused) play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        state = 7;
        // Cleared so that playing again after completion reports a new playback rather than a
        // resume.
        started = false;
        position = duration;
        if (listener != null) {
            // A final progress report at the full duration, sent before onPlayCompleted.
            listener.onProgress(duration, duration, bufferPercent);
            listener.onPlayCompleted(duration);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        // back to idle so that every MediaPlayer call stays valid; prepare sets the source again
        mp.reset();
        // State 8 makes the next prepare or start set the source again.
        state = 8;
        started = false;
        if (listener != null) listener.onError("what=" + what + ", extra=" + extra, position);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            // Buffering start and end drive the loading indicator; every info code is also passed
            // on as it is.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) listener.onLoadingChanged(true);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) listener.onLoadingChanged(false);
            listener.onInfo(what);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Kept so the progress loop and onCompletion can report the last buffer percent.
        bufferPercent = percent;
        if (listener != null) listener.onBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) listener.onSeekCompleted(mp.getCurrentPosition());
    }
}
