/*
 * Runs the partner SDKs with pl_id 9, 6 and 4 through the app's native, render splash, reward,
 * express and semi-native loaders, with the StandInServer giving the strategy for each space.
 * Titles and descriptions built from the partner space id and app key show that each ad came from
 * the expected partner. The tests check the listener events in order, that the views are added and
 * then removed, and the event reports the server gets for each partner space. The OPPO space is
 * first skipped on the default device, then served once Build.MANUFACTURER is changed and the
 * cached filter in PlatformFilter is cleared.
 */
package com.ak.torch.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.TestSupport.SplashEvents;
import com.ak.torch.base.config.PlatformFilter;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.semi.SemiNativeAdLoaderImpl;
import com.ak.torch.core.loader.splash.RenderSplashViewAdLoaderImpl;
import com.ak.torch.core.loader.view.reward.RewardAdLoader;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.express.ExpressAdJobTest;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 11: ads of the partner SDK stand-ins (CSJ 9, GDT SDK 6, OPPO 4) through the app's loaders. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSdkJobTest {

    /**
     * Reads the arguments in triples of pl_id, app key and space id, each giving one space with
     * adcount 2 and a position starting at 1; for example (4, "oppoApp", "op1", 9, "csjApp",
     * "csjAfter") puts op1 at position 1 and csjAfter at position 2. A count that is not a
     * multiple of three throws.
     */
    private static JSONArray spaces(Object... plIdAppKeySpaceId) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < plIdAppKeySpaceId.length; i += 3) {
            list.put(new JSONObject().put("pl_id", plIdAppKeySpaceId[i]).put("appkey", plIdAppKeySpaceId[i + 1])
                    .put("pl_spaceid", plIdAppKeySpaceId[i + 2]).put("position", i / 3 + 1).put("adcount", 2));
        }
        return list;
    }

    /** Loads a render splash into the container (null: none given) of a fresh activity; returns where it drew. */
    private static FrameLayout renderSplash(String spaceId, boolean container, SplashEvents rec) {
        // A fresh activity per call means no view of an earlier splash is still in the returned
        // group.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        activity.setContentView(group);
        // With container false the loader gets a null group, and the activity's content view is
        // returned for the checks instead.
        new RenderSplashViewAdLoaderImpl(activity, new TorchAdSpace(spaceId), rec).setAdViewGroup(container ? group : null).loadAds();
        // Returns on show or on any event whose text contains failed, and also after 10000 ms; the
        // callers' asserts then decide.
        TestSupport.waitFor(() -> rec.events.contains("show") || rec.events.toString().contains("failed"), 10000);
        return container ? group : activity.findViewById(android.R.id.content);
    }

    /** Text of the last view drawn into the group. */
    private static String shownText(FrameLayout group) {
        // For an empty group getChildAt(-1) gives null, and the result is the text "null", not an
        // exception.
        View last = group.getChildAt(group.getChildCount() - 1);
        return last instanceof TextView ? String.valueOf(((TextView) last).getText()) : String.valueOf(last);
    }

    /** Waits for the report of this event for the partner space. */
    private static void awaitEvent(StandInServer server, int event, String plSpaceId) {
        // The comma after the number keeps event 1 from matching event 10 or 11, and the spaceid
        // fragment limits the match to this partner space.
        TestSupport.awaitReports(server, "\"event\":" + event + ",", "\"spaceid\":\"" + plSpaceId + "\"");
    }

    @Test
    public void partnerSdksServeNativeAndRenderSplashes() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();

        // A CSJ ad puts the partner space id in its title and the space id and app key in its
        // description.
        server.setSpaces("agFeed", spaces(9, "csjApp", "csj1"));
        List<TorchNativeAd> csj = TestSupport.loadNative("agFeed").ads();
        assertEquals(2, csj.size());
        assertEquals("CSJ ad 1 of csj1", csj.get(0).getTitle());
        assertEquals("code csj1, app csjApp", csj.get(0).getDescription());
        assertEquals(9, csj.get(0).getAdPlId());

        // The same space gets a new strategy, and the next load follows it.
        server.setSpaces("agFeed", spaces(6, "gdtApp", "gdt1"));
        List<TorchNativeAd> gdt = TestSupport.loadNative("agFeed").ads();
        assertEquals("GDT ad 2 of gdt1", gdt.get(1).getTitle());
        assertEquals(6, gdt.get(1).getAdPlId());
        // Neither partner load made an /ad or /gdt request.
        assertEquals(0, server.requests("/ad").size() + server.requests("/gdt").size());

        server.setSpaces("agSplash", spaces(9, "csjApp", "csjSplash"));
        SplashEvents csjSplash = new SplashEvents();
        FrameLayout container = renderSplash("agSplash", true, csjSplash);
        assertEquals("CSJ splash of csjSplash", shownText(container));
        // Clicks the first child, then advances the main looper by 6 seconds so that the splash
        // can close.
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The four events are loaded, show and click in some order, with close always last, and
        // the container is empty afterwards.
        TestSupport.waitFor(() -> csjSplash.events.size() == 4, 5000);
        assertTrue(csjSplash.events.toString(), csjSplash.events.containsAll(Arrays.asList("loaded", "show", "click")));
        assertEquals("close", csjSplash.events.get(3));
        assertEquals(0, container.getChildCount());
        // Events 10, 21 and 31 are reported for the splash's show, click and close.
        awaitEvent(server, 10, "csjSplash");
        awaitEvent(server, 21, "csjSplash");
        awaitEvent(server, 31, "csjSplash");

        // Not an OPPO device: the OPPO space is filtered out and the next one, CSJ, renders (here
        // with no container given: over the activity's content).
        server.setSpaces("agOppo", spaces(4, "oppoApp", "op1", 9, "csjApp", "csjAfter"));
        // The OPPO space at position 1 is skipped, so the CSJ space at position 2 renders.
        assertEquals("CSJ splash of csjAfter", shownText(renderSplash("agOppo", false, new SplashEvents())));

        // On an OPPO device (the platform lists are worked out once per device: dropped here).
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        // Clearing the cached filter is what makes the next load see the changed manufacturer.
        ReflectionHelpers.setStaticField(PlatformFilter.class, "renderSplashFiltered", null);
        SplashEvents oppo = new SplashEvents();
        // Now the OPPO space at position 1 renders, with its app key in the text.
        assertEquals("OPPO splash of op1 for oppoApp", shownText(renderSplash("agOppo", true, oppo)));
        awaitEvent(server, 10, "op1");
    }

    /** The partner ads wrapped as the own ones are: a reward video (GDT SDK), express (CSJ) and semi-native (GDT SDK). */
    @Test
    public void partnerSdksServeRewardExpressAndSemiNativeAds() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();

        server.setSpaces("agReward", spaces(6, "gdtApp", "gdtReward"));
        TestSupport.Loaded<TorchRewardVideoAd> reward = new TestSupport.Loaded<>();
        new RewardAdLoader(activity, new TorchAdSpace("agReward"), reward).loadAds();
        // Waits until the video is cached and ready before the listener is set and the ad is
        // shown.
        TestSupport.waitFor(() -> reward.cached != null, 10000);
        assertTrue(reward.cached.isReady());
        reward.cached.setRewardAdListener(new TorchAdRewardListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onAdClose() { events.add("close"); }
            public void onReward() { events.add("reward"); }
        });
        reward.cached.show();
        // Advances the main looper by 16 seconds so that the video can run to its end; a click
        // never happens, and the order has to be show, complete, reward, close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("[show, complete, reward, close]", events.toString());
        // After one full show the ad is no longer ready.
        assertFalse(reward.cached.isReady());
        awaitEvent(server, 10, "gdtReward");
        awaitEvent(server, 31, "gdtReward");

        events.clear();
        server.setSpaces("agExpress", spaces(9, "csjApp", "csjExpress"));
        // Loads two express ads for the space and keeps the first one.
        TorchExpressAd express = ExpressAdJobTest.load(activity, "agExpress", 2).get(0);
        express.setAdInteractionListener(ExpressAdJobTest.listener(events));
        express.render();
        // render reports through the listener; waits up to 5000 ms for it.
        TestSupport.waitFor(() -> events.contains("render"), 5000);
        // The rendered title shows the CSJ description, with the partner space id and app key.
        View title = ExpressAdJobTest.find(express.getAdView(), "torch_item_ad_title");
        assertEquals("code csjExpress, app csjApp", String.valueOf(((TextView) title).getText()));
        // Show is awaited only after the ad view has been attached to the activity.
        activity.setContentView(express.getAdView());
        ExpressAdJobTest.advanceUntil(() -> events.contains("show"));
        awaitEvent(server, 10, "csjExpress");

        events.clear();
        server.setSpaces("agSemi", spaces(6, "gdtApp", "gdtSemi"));
        TestSupport.Loaded<List<TorchSemiNativeAd>> semi = new TestSupport.Loaded<>();
        // This loader takes the listener before the space, the reverse of the native loaders.
        new SemiNativeAdLoaderImpl(activity, semi, new TorchAdSpace("agSemi")).loadAds();
        TorchSemiNativeAd ad = semi.ads().get(0);
        assertEquals("GDT ad 1 of gdtSemi", ad.getTitle());
        ad.setEventListener(new TorchEventListener<TorchSemiNativeAd>() {
            public void onAdShow(TorchSemiNativeAd a) { events.add("show"); }
            public void onAdClick(TorchSemiNativeAd a) { events.add("click"); }
            public void onAdCreativeClick(TorchSemiNativeAd a) { events.add("creative"); }
        });
        // The ad is bound to a TorchNativeRootView holding a 300 by 100 TextView, which is passed
        // as the view list; show is awaited once the root is the activity's content.
        TorchNativeRootView root = new TorchNativeRootView(activity);
        TextView view = new TextView(activity);
        root.addView(view, 300, 100);
        activity.setContentView(root);
        ad.bindAdToView(root, Arrays.asList(view));
        ExpressAdJobTest.advanceUntil(() -> events.contains("show"));
        awaitEvent(server, 10, "gdtSemi");
    }
}
