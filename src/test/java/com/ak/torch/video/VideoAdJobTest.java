/*
 * Checks an ad's video view against Robolectric's shadow media player. Each test serves a video ad
 * and loads it through the SDK, then registers fake media or a failure for the ad's video URL. It
 * then drives the view and the main looper's clock, and reads the view's state codes and the 81-85
 * track requests the server received. setUp gives every test a fresh server and SDK start, and
 * collects each MediaPlayer created, so a test takes the last one as the view's player.
 */
package com.ak.torch.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.player.VideoPlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 14: an ad's video view plays the stand-in's video and reports its events. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdJobTest {
    private StandInServer server;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initSdk();
        // The create listener is static on ShadowMediaPlayer, so the list gathers every player
        // made after this point, and the newest is last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Loads one video ad of the space; its video gets 5 s of media when playable. */
    private TorchNativeAd load(String space, boolean playable) throws Exception {
        server.setAds(space, new JSONObject().put("video", true));
        TorchNativeAd ad = TestSupport.loadNative(space).ads().get(0);
        DataSource source = DataSource.toDataSource(ad.getVideoUrl());
        if (playable) {
            // MediaInfo(5000, 100) is a 5000 ms video that takes 100 ms to prepare. So play(500)
            // is enough to reach playback, and play(5000) after that reaches the end.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 100));
        } else {
            // Setting this source throws, which the second test expects to leave the view at state
            // 0 with only event 84 reported.
            ShadowMediaPlayer.addException(source, new IOException("unplayable"));
        }
        return ad;
    }

    private static void play(long ms) {
        // The shadow player's preparation and progress run on the main looper's clock, so video
        // time passes only as far as this moves it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The video events (81-85) the stand-in got for the ad, sorted, once count of them arrived. */
    private List<String> videoEvents(String adId, int count) {
        List<String> events = new ArrayList<>();
        TestSupport.waitFor(() -> {
            // The list is cleared on every poll so that a retry counts each matching request once,
            // not once per pass.
            events.clear();
            for (StandInServer.Request r : server.requests("/track")) {
                String ev = r.param("ev");
                // Only this ad's requests whose ev is 81 to 85 are kept; the progress tracks, sent
                // as ev=80 with an s value, are left out.
                if (adId.equals(r.param("ad")) && ev.matches("8[1-5]")) {
                    events.add(ev);
                }
            }
            return events.size() >= count;
        }, 5000);
        // Sorted because the track requests may arrive in any order; for example, arrivals of 83,
        // 81, 85, 82 compare as [81, 82, 83, 85].
        java.util.Collections.sort(events);
        return events;
    }

    @Test
    public void videoViewPlaysPausesResumesMutesAndCompletes() throws Exception {
        TorchNativeAd ad = load("ag1401", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With both flags true the view starts by itself and muted: it plays after 500 ms, with
        // the player's volume at 0.
        VideoPlayerView view = (VideoPlayerView) ad.getNativeAdVideoView(activity, true, true);
        activity.setContentView(view);
        play(500);
        MediaPlayer media = players.get(players.size() - 1);
        assertTrue(shadowOf(media).isReallyPlaying());
        assertEquals(1, view.getState());
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);

        // setVolume and setMuted both drive the player's volume and isAudioEnabled: volume 1
        // enables audio, volume 0 sets the player to 0, and unmuting brings the volume back to 1.
        view.setVolume(1f);
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
        assertTrue(view.isAudioEnabled());
        view.setVolume(0f);
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);
        view.setMuted(false);
        assertTrue(view.isAudioEnabled());
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
        view.setMuted(true);
        assertFalse(view.isAudioEnabled());
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);

        // detached and attached again: the texture of the first attach is released
        List<SurfaceTexture> released = new ArrayList<>();
        // Records its own release calls, to see which texture the view frees.
        SurfaceTexture first = new SurfaceTexture(1) {
            @Override
            public void release() {
                released.add(this);
                super.release();
            }
        };
        view.onSurfaceTextureAvailable(first, 640, 360);
        view.onSurfaceTextureDestroyed(first);
        // By the time the second texture is available only the first one has been released; the
        // second is kept.
        view.onSurfaceTextureAvailable(new SurfaceTexture(2), 640, 360);
        assertEquals(List.of(first), released);

        view.pause();
        assertFalse(shadowOf(media).isReallyPlaying());
        // State codes as these tests see them: 0 before playing or after a failed source, 1
        // playing, 2 paused, 3 ended or stopped.
        assertEquals(2, view.getState());
        view.start();
        assertEquals(1, view.getState());
        // 5000 ms more covers the rest of the 5000 ms video, so it completes and 85 is sent; 84 is
        // absent because nothing failed.
        play(5000);
        assertEquals(3, view.getState());
        assertEquals("[81, 82, 83, 85]", videoEvents("ag1401-1", 4).toString());
    }

    @Test
    public void stateFollowsActivityAndStopAndUnplayableSourceReportsError() throws Exception {
        TorchNativeAd ad = load("ag1402", true);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // With both flags false the view sets the source but does not play until prepare is
        // called.
        VideoPlayerView view = (VideoPlayerView) ad.getNativeAdVideoView(page.get(), false, false);
        page.get().setContentView(view);
        play(300);
        // no autoplay: the source is set but nothing plays, and pause has nothing to pause
        assertEquals(0, view.getState());
        view.pause();
        view.prepare();
        play(300);
        assertEquals(1, view.getState());
        // The Activity's pause and resume move the view to 2 and back to 1 without any call on the
        // view.
        page.pause();
        assertEquals(2, view.getState());
        page.resume();
        assertEquals(1, view.getState());
        view.stop();
        assertEquals(3, view.getState());
        // Stopping gives state 3 but no 85, unlike playing to the end in the first test.
        assertEquals("[81, 82, 83]", videoEvents("ag1402-1", 3).toString());

        TorchNativeAd broken = load("ag1403", false);
        VideoPlayerView brokenView = (VideoPlayerView) broken.getNativeAdVideoView(page.get(), true, false);
        page.get().setContentView(brokenView);
        play(300);
        // The source threw when set, so the view never leaves state 0 and only 84 reaches the
        // server.
        assertEquals(0, brokenView.getState());
        assertEquals("[84]", videoEvents("ag1403-1", 1).toString());
    }
}
