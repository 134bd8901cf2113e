/*
 * Exercises semi-native ads, where the SDK supplies the data and the app supplies the views,
 * through SemiNativeAdLoaderImpl and a TorchNativeRootView, and checks the show, click and close
 * rules against the server's tracking counts. load fetches exactly one ad for a space with
 * autoplay off and attaches a listener that appends show, click or creative to the shared events
 * list, which each test polls together with the server's tracks. The tests cover binding and a
 * real tap, a video event dropped when the activity is destroyed, shows that follow the root
 * view's attachment and visibility, repeat-click filtering by platform, and express download ads
 * that wait for the app's dialog.
 */
package com.ak.torch.semi;

import static com.ak.torch.express.ExpressAdJobTest.advanceUntil;
import static com.ak.torch.express.ExpressAdJobTest.idle;
import static com.ak.torch.TestSupport.tracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.loader.semi.SemiNativeAdLoaderImpl;
import com.ak.torch.core.view.TorchCustomUI;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.express.ExpressAdJobTest;
import com.ak.torch.player.PlayerEventListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.videoplayer.view.NativeVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 7: semi-native ads (SDK data in the app's own views), and the rules under both ad kinds. */
@RunWith(RobolectricTestRunner.class)
public class SemiNativeAdJobTest {
    /**
     * Copy-on-write, so the test thread can read it while SDK callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initSdk();
        // A fresh, set-up activity for each test; the video-event test replaces it with one it can
        // destroy.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads a video ad, binds it to the app's root view on screen, sees the show, and taps it. */
    @Test
    public void loadsBindsShowsAndClicksThrough() throws Exception {
        server.setAds("semi", new JSONObject().put("video", true));
        TorchSemiNativeAd ad = load("semi");
        assertEquals("semi ad 1", ad.getTitle());
        TorchNativeRootView root = new TorchNativeRootView(activity);
        TextView title = new TextView(activity);
        TorchNativeMediaView media = new TorchNativeMediaView(activity);
        root.addView(title, 300, 60);
        root.addView(media, 300, 200);
        activity.setContentView(root);
        // Only the title is passed as a clickable view, and the later tap lands on it.
        ad.bindAdToView(root, new ArrayList<>(Collections.singletonList(title)));
        ad.bindMediaView(media);
        // For a video ad, binding the media view places a NativeVideoView as its first child.
        assertTrue(media.getChildAt(0) instanceof NativeVideoView);
        advanceUntil(() -> events.contains("show") && tracks(server, "ad=semi-1&ev=10&") == 1);
        // a real tap on the title: the click report carries where the finger was lifted
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 8, 0));
        // Down at (12, 8), up at (14, 9) 50 ms later: the click track must carry x=14&y=9, the
        // lift point, not the press point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 14, 9, 0));
        advanceUntil(() -> events.contains("click") && tracks(server, "ad=semi-1&ev=21&action=0&trigger=0&x=14&y=9&") == 1);
        // The click opens the server's landing URL for ad semi-1.
        assertEquals(server.url("/landing/semi-1"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /** A video event posted just before the app's activity goes is dropped with the ad's listeners. */
    @Test
    public void videoEventPostedBeforeTheActivityGoesIsDropped() throws Exception {
        // A controller is kept so the activity's lifecycle can be driven through to destroy.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        activity = page.get();
        server.setAds("semi-gone", new JSONObject().put("video", true));
        TorchSemiNativeAd ad = load("semi-gone");
        List<String> video = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of every listener method called, whatever its
        // signature, and returns null.
        ad.setVideoListener((TorchVideoListener<TorchSemiNativeAd>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TorchVideoListener.class}, (p, m, a) -> {
                    video.add(m.getName());
                    return null;
                }));
        ((PlayerEventListener) ad).onPrepared(0, 100);
        page.pause().stop().destroy();
        idle(500);
        // On failure, the message lists whatever did arrive.
        assertTrue(video.toString(), video.isEmpty());
    }

    /** Shown only while the root view is in the window and visible; a repeat show is 11; closing ends it. */
    @Test
    public void showFollowsTheRootViewOnScreenUntilClosed() throws Exception {
        TorchSemiNativeAd ad = load("vis");
        TorchNativeRootView root = new TorchNativeRootView(activity);
        root.addView(new TextView(activity), 300, 100);
        // Bound while still detached, so two seconds of idle report nothing.
        ad.bindAdToView(root, new ArrayList<>());
        idle(2000);
        root.setVisibility(View.INVISIBLE);
        // Attached but invisible still counts as not shown.
        activity.setContentView(root);
        idle(2000);
        // Neither an ev=10 track nor a listener event may appear until the view is both attached
        // and visible.
        assertEquals(0, tracks(server, "ad=vis-1&ev=10&") + events.size());
        root.setVisibility(View.VISIBLE);
        advanceUntil(() -> events.size() == 1 && tracks(server, "ad=vis-1&ev=10&") == 1);
        root.setVisibility(View.INVISIBLE);
        idle(1500);
        root.setVisibility(View.VISIBLE);
        // Becoming visible again after being hidden gives the listener a second show, tracked as
        // ev=11 rather than ev=10.
        advanceUntil(() -> events.size() == 2 && tracks(server, "ad=vis-1&ev=11&") == 1);
        // After closing, visibility changes bring no further shows, and the close is tracked once
        // as ev=31.
        ad.onAdClosed();
        root.setVisibility(View.INVISIBLE);
        idle(1500);
        root.setVisibility(View.VISIBLE);
        idle(2000);
        assertEquals(2, events.size());
        assertEquals(1, tracks(server, "ad=vis-1&ev=31&"));
    }

    /** A second click within 2 s is dropped for GDT API ads (platform 2), not for own ads. */
    @Test
    public void repeatClicksAreDroppedOnlyForGdtApiAds() throws Exception {
        // Platform id 2 is set only for the gdt space; own keeps the server's default.
        server.setSpaces("gdt", new JSONArray().put(new JSONObject().put("pl_id", 2)));
        for (String space : new String[]{"gdt", "own"}) {
            events.clear();
            TorchSemiNativeAd ad = load(space);
            TextView view = new TextView(activity);
            TorchNativeRootView root = new TorchNativeRootView(activity);
            root.addView(view);
            ad.bindAdToView(root, new ArrayList<>(Collections.singletonList(view)));
            // Two clicks back to back, well within 2 s.
            view.performClick();
            view.performClick();
            idle(1000);
            // The space name serves as the failure message, showing which pass failed.
            assertEquals(space, space.equals("gdt") ? 1 : 2, events.size());
        }
    }

    /** Express download ads of template 2 click only through their button, and wait for the app's dialog. */
    @Test
    public void downloadClicksWaitForTheAppsDialog() throws Exception {
        // Template 2 in the space's ext plus clktype 1 on the ad make this a download ad.
        server.setSpaces("tpl2", new JSONArray().put(new JSONObject().put("ext", new JSONObject().put("template", 2))));
        server.setAds("tpl2", new JSONObject().put("clktype", 1));
        List<TorchCustomUI.TorchAdDialog> dialogs = new CopyOnWriteArrayList<>();
        // The custom UI receives each dialog the SDK asks to show, so the test can read its
        // message and answer it.
        Core.getInstance().setCustomUI(dialogs::add);
        try {
            TorchExpressAd ad = ExpressAdJobTest.load(activity, "tpl2", 1).get(0);
            ad.setAdInteractionListener(ExpressAdJobTest.listener(events));
            ad.render();
            TestSupport.waitFor(() -> events.contains("render"), 5000);
            View card = ((ViewGroup) ad.getAdView()).getChildAt(0);
            View button = ExpressAdJobTest.find(card, "torch_item_ad_download");
            // The card itself takes no click: performClick returns false.
            assertFalse(card.performClick());
            button.performClick();
            idle(500);
            assertEquals("准备下载tpl2 ad 1", dialogs.get(0).getMessage());
            // Declining the dialog cancels the click, so no click event follows.
            dialogs.get(0).getDialogListener().onDialogNo();
            idle(500);
            assertFalse(events.contains("click"));
            button.performClick();
            idle(500);
            // Each button tap raises a new dialog; accepting the second one lets the click
            // through.
            dialogs.get(1).getDialogListener().onDialogYes();
            advanceUntil(() -> events.contains("click"));
        } finally {
            // Core is a shared instance, so the collector is removed even if an assertion fails.
            Core.getInstance().setCustomUI(null);
        }
    }

    private TorchSemiNativeAd load(String space) {
        TestSupport.Loaded<List<TorchSemiNativeAd>> loaded = new TestSupport.Loaded<>();
        new SemiNativeAdLoaderImpl(activity, loaded, new TorchAdSpace(space))
                .setVideoOption(new TorchVideoOption.Builder().setAutoPlay(false).build()).loadAds();
        // Exactly one ad per space is expected before the listener is attached.
        assertEquals(1, loaded.ads().size());
        loaded.ads.get(0).setEventListener(new TorchEventListener<TorchSemiNativeAd>() {
            public void onAdShow(TorchSemiNativeAd a) { events.add("show"); }
            public void onAdClick(TorchSemiNativeAd a) { events.add("click"); }
            public void onAdCreativeClick(TorchSemiNativeAd a) { events.add("creative"); }
        });
        return loaded.ads.get(0);
    }
}
