/*
 * Runs a reward video ad from start to end against StandInServer: the loader fetches and stores
 * the video, the cached ad opens TorchActivity, Robolectric's shadow media player plays it, and
 * tracking events reach the server. Events records loader and ad callbacks as ordered labels, load
 * waits for a cached ad or a failure, show opens the page with a 5 s video registered, and play
 * advances the main looper so playback time passes. The media field comes from a create listener
 * installed in setUp. The tests cover the full run, a video that fails its checksum, and the
 * page's back, pause, resume and sound handling.
 */
package com.ak.torch.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.loader.view.reward.MuteToggleView;
import com.ak.torch.core.loader.view.reward.RewardAdLoader;
import com.ak.torch.core.loader.view.reward.RewardTipView;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.landingpage.TorchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Issue 8: a reward video ad loaded, cached, shown in TorchActivity, rewarded and closed. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoJobTest {
    private StandInServer server;
    private Application app;
    /**
     * Set by ShadowMediaPlayer's create listener, so each player the SDK builds replaces it; the
     * tests read it after show.
     */
    private MediaPlayer media;

    /** Records the loader's and the ad's callbacks in order. */
    static final class Events implements TorchAdRewordLoaderListener<TorchRewardVideoAd>, TorchAdRewardListener {
        /**
         * One label per callback in arrival order, so a whole sequence such as [loaded, cached]
         * can be compared at once.
         */
        final List<String> seen = new ArrayList<>();
        TorchRewardVideoAd cached;
        int code;

        public void onAdLoadSuccess(TorchRewardVideoAd ad) { seen.add("loaded"); }
        public void onAdCached(TorchRewardVideoAd ad) { seen.add("cached"); cached = ad; }
        /**
         * A nonzero code is one of load's two stop conditions.
         */
        public void onAdLoadFailed(int code, String msg) { seen.add("failed"); this.code = code; }
        public void onAdShow() { seen.add("show"); }
        public void onAdClick() { seen.add("click"); }
        public void onVideoComplete() { seen.add("complete"); }
        public void onAdClose() { seen.add("close"); }
        public void onReward() { seen.add("reward"); }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = TestSupport.initSdk();
        // Installed before any ad loads, so the player TorchActivity creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = player);
    }

    private Events load(String space, JSONObject kind) {
        server.setAds(space, kind);
        Events events = new Events();
        RewardAdLoader loader = new RewardAdLoader(Robolectric.buildActivity(Activity.class).setup().get(),
                new TorchAdSpace(space), events);
        loader.setScreenOrientation(1);
        loader.loadAds();
        // Stops on either a cached ad or a failure code, allowing up to 15 s for the video
        // download.
        TestSupport.waitFor(() -> events.cached != null || events.code != 0, 15000);
        return events;
    }

    /** Shows the cached ad and opens the page the SDK started, its 5 s video registered. */
    private ActivityController<TorchActivity> show(Events events) throws Exception {
        // Set before show so that show, reward and close are recorded from the start.
        events.cached.setRewardAdListener(events);
        assertTrue(events.cached.isReady());
        events.cached.show();
        // Robolectric only records the started intent, so the page is built by hand from it below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TorchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        String video = new JSONObject(intent.getStringExtra("content")).getString("video");
        // The shadow player can only prepare a source it knows; this registers the intent's video
        // path with a 5000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ActivityController<TorchActivity> page = Robolectric.buildActivity(TorchActivity.class, intent).setup();
        // One second of looper time lets the 100 ms preparation finish and playback start.
        play(1000);
        return page;
    }

    /** Whether the stand-in's video of that name is in today's reward folder. */
    private static boolean onDisk(String name) {
        // The folder is named by today's date in yyyyMMdd form; a missing folder lists as null,
        // and the loop then returns false.
        File[] files = new File(PathConfig.getRewardDir(), new SimpleDateFormat("yyyyMMdd").format(new Date())).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // Matches by content: the MD5 of the server's file against the MD5 of each stored
                // file.
                if (StandInServer.md5(StandInServer.file(name)).equals(StandInServer.md5(Files.readAllBytes(files[i].toPath())))) {
                    return true;
                }
            } catch (IOException deleted) {
                // the SDK deleted it after the listing
            }
        }
        return false;
    }

    private static void play(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, which is how the
        // shadow player's playback time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the stand-in got the event code for the ad. */
    private void tracked(String adId, String ev) {
        // The trailing & keeps ev=1 from matching ev=10 and similar codes.
        TestSupport.waitFor(() -> TestSupport.tracks(server, "ad=" + adId + "&ev=" + ev + "&") > 0, 5000);
    }

    @Test
    public void loadCacheShowPlayRewardAndClose() throws Exception {
        Events events = load("ag8001", new JSONObject().put("video", true));
        // Load success comes before caching, and nothing else is reported.
        assertEquals("[loaded, cached]", events.seen.toString());
        assertTrue(onDisk("ag8001-1.mp4"));

        ActivityController<TorchActivity> page = show(events);
        assertTrue(shadowOf(media).isReallyPlaying());
        TestSupport.waitFor(() -> events.seen.contains("show"), 5000);
        tracked("ag8001-1", "10");
        // Once shown, the ad is no longer ready.
        assertFalse(events.cached.isReady());
        // Together with the second already played, this passes the 5 s duration, which brings
        // completion and the reward.
        play(5000);
        TestSupport.waitFor(() -> events.seen.contains("reward") && events.seen.contains("complete"), 5000);
        tracked("ag8001-1", "85");

        RewardTipView close = TestSupport.find(page.get().getWindow().getDecorView(), RewardTipView.class, null);
        assertTrue(close.performClick());
        TestSupport.waitFor(() -> events.seen.contains("close"), 5000);
        assertTrue(page.get().isFinishing());
        // A closed ad does not show again: no further activity is started.
        events.cached.show();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongMd5FailsWith30030003AndDropsTheFile() throws Exception {
        // The declared MD5 cannot match the downloaded file, so verification fails after the load
        // itself succeeded.
        Events events = load("ag8002", new JSONObject().put("video", true).put("video_md5", "0123456789abcdef0123456789abcdef"));
        assertEquals("[loaded, failed]", events.seen.toString());
        assertEquals(30030003, events.code);
        // the downloaded file failed the check and is deleted after the failure is reported
        TestSupport.waitFor(() -> !onDisk("ag8002-1.mp4"), 5000);
    }

    @Test
    public void pagePauseResumeSoundToggleAndBackDuringCountdown() throws Exception {
        Events events = load("ag8003", new JSONObject().put("video", true));
        ActivityController<TorchActivity> page = show(events);
        // back is held while the countdown runs
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.get().isFinishing());

        // Pausing the page pauses the player and sends event 82; resuming restarts it and sends
        // 83.
        page.pause();
        assertFalse(shadowOf(media).isReallyPlaying());
        tracked("ag8003-1", "82");
        page.resume();
        assertTrue(shadowOf(media).isReallyPlaying());
        tracked("ag8003-1", "83");

        MuteToggleView sound = TestSupport.find(page.get().getWindow().getDecorView(), MuteToggleView.class, null);
        TextView label = TestSupport.find(sound, TextView.class, null);
        // the video starts muted, as the toggle shows; a tap turns the sound on, the next off
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);
        assertEquals("播放声音", label.getText().toString());
        sound.performClick();
        // Left volume is 1 after the first tap and 0 after the second, and the label changes with
        // it.
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
        assertEquals("关闭声音", label.getText().toString());
        sound.performClick();
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);
        assertEquals("播放声音", label.getText().toString());

        // a page whose content cannot be read closes
        Intent bad = new Intent(app, TorchActivity.class).putExtra("type", 2).putExtra("content", "{broken");
        // Setup alone is enough for the page to finish when its content is not valid JSON.
        assertTrue(Robolectric.buildActivity(TorchActivity.class, bad).setup().get().isFinishing());
    }
}
