package com.ak.torch.splash;

import static com.ak.torch.TestSupport.find;
import static com.ak.torch.TestSupport.tracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.TestSupport.SplashEvents;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.CountdownSkipView;
import com.ak.torch.core.loader.splash.RenderSplashViewAdLoaderImpl;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.core.view.TorchCustomUI;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Render splash: the SDK draws the splash into the app's Activity. */
@RunWith(RobolectricTestRunner.class)
public class RenderSplashJobTest {

    // one stand-in for the class: the SDK fetches the cloud switches only at its first start
    private static StandInServer server;
    private ViewGroup container;

    /** Renders a splash into a container of the Activity, or, with none, over its content. */
    private SplashEvents render(String space, JSONObject ads, boolean inContainer) throws Exception {
        serve(space, ads);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host's package manager has no icon for the app until one is given
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(Color.RED));
        container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashEvents rec = new SplashEvents();
        new RenderSplashViewAdLoaderImpl(activity, new TorchAdSpace(space), rec)
                .setTitle("My App").setDesc("welcome").setAdViewGroup(inContainer ? container : null).loadAds();
        if (!inContainer) {
            container = activity.findViewById(android.R.id.content);
        }
        TestSupport.waitFor(() -> rec.events.size() > 1 || rec.events.toString().contains("failed"), 10000);
        return rec;
    }

    private static void serve(String space, JSONObject ads) throws Exception {
        if (server == null) {
            server = TestSupport.startServer();
            // the template layout's footer image is the stand-in's, not the built-in outside URL
            server.setSwitch("720-360", server.url("/file/footer_720x120.png"));
            TestSupport.initSdk();
            TestSupport.waitFor(() -> !CloudSwitchCache.getSwitchString("720-360", "").isEmpty(), 10000);
        }
        server.setAds(space, ads);
        TestSupport.initSdk();
    }

    @Test
    public void renderSplashShowsCountsDownAndCloses() throws Exception {
        SplashEvents rec = render("render1", new JSONObject(), true);
        assertEquals(List.of("loaded", "show"), rec.events);
        assertEquals(1, container.getChildCount());
        TestSupport.waitFor(() -> tracks(server, "ad=render1-1&ev=10&") > 0, 5000);

        // the skip control counts the seconds down from 5, then the splash closes by itself
        View skip = find(container, CountdownSkipView.class, null);
        TestSupport.waitFor(() -> find(skip, TextView.class, "跳过\n3s") != null, 5000);
        TestSupport.waitFor(() -> rec.events.contains("close"), 8000);
        long shownFor = rec.at.get("close") - rec.at.get("show");
        assertTrue(shownFor >= 4500 && shownFor < 7000);
        assertEquals(List.of("loaded", "show", "close"), rec.events);
    }

    @Test
    public void downloadClickAsksFirstThenSkipClosesEarlyOnce() throws Exception {
        List<TorchCustomUI.TorchAdDialog> dialogs = new CopyOnWriteArrayList<>();
        Core.getInstance().setCustomUI(dialog -> dialogs.add(dialog));
        // ad style 122 of size 720x360 takes the template layout, headed by the app's name; without
        // a container the splash covers the content, the app's title and description below it;
        // the ad's button word is on its button
        SplashEvents rec = render("render2", new JSONObject().put("ad_style", 122).put("clktype", 1), false);
        assertEquals(2, container.getChildCount());
        for (String text : List.of("App render2-1", "My App", "welcome", "Download")) {
            assertTrue(text, find(container, TextView.class, text) != null);
        }
        TestSupport.waitFor(() -> !server.requests("/file/footer_720x120.png").isEmpty(), 5000);

        container.getChildAt(1).performClick();
        TestSupport.waitFor(() -> !dialogs.isEmpty(), 5000);
        assertTrue(dialogs.get(0).getMessage().contains("render2 ad 1"));
        assertFalse(rec.events.contains("click"));
        dialogs.get(0).getDialogListener().onDialogYes();
        TestSupport.waitFor(() -> rec.events.contains("click"), 5000);
        TestSupport.waitFor(() -> tracks(server, "ad=render2-1&ev=21&") > 0, 5000);

        find(container, CountdownSkipView.class, null).performClick();
        TestSupport.waitFor(() -> rec.events.contains("close"), 1000);
        assertTrue(rec.at.get("close") - rec.at.get("show") < 4500);
        // the countdown is stopped: no second close
        long end = rec.at.get("show") + 6500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end, 8000);
        assertEquals(List.of("loaded", "show", "click", "close"), rec.events);
    }

    @Test
    public void videoSplashCountsDownByPlaybackAndClosesAtItsEnd() throws Exception {
        // a splash video must be a local file: on Wi-Fi the first load fetches it, a later one gets it
        JSONObject video = new JSONObject().put("video", true);
        serve("render4", video);
        TestSupport.connect(ConnectivityManager.TYPE_WIFI);
        Object[] ad = new Object[1];
        TestSupport.waitFor(() -> (ad[0] = NativeSplashJobTest.load("render4", 5000).results.get(0)) instanceof TorchNativeSplashAd, 10000);
        String url = ((TorchNativeSplashAd) ad[0]).getVideoUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));

        SplashEvents rec = render("render4", video, true);
        assertEquals(List.of("loaded", "show"), rec.events);
        // no timer: the skip control shows the seconds left of the video, which ends the splash;
        // the player runs on the looper's clock, which the test moves on
        View skip = find(container, CountdownSkipView.class, null);
        Set<String> shown = new HashSet<>();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.add(find(skip, TextView.class, null).getText().toString());
            return rec.events.contains("close");
        }, 5000);
        assertTrue(shown.toString(), shown.containsAll(List.of("跳过\n3s", "跳过\n1s")));
        assertEquals(List.of("loaded", "show", "close"), rec.events);
        for (String ev : List.of("81", "85")) {
            TestSupport.waitFor(() -> tracks(server, "ad=render4-1&ev=" + ev + "&") > 0, 5000);
        }
    }

    @Test
    public void adWithoutImageOrVideoFails11040004() throws Exception {
        SplashEvents rec = render("render3", new JSONObject().put("material", new JSONObject().put("title", "text only")), true);
        assertEquals(List.of("failed 11040004"), rec.events);
        assertEquals(0, container.getChildCount());
    }
}
