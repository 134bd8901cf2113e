/*
 * Runs spaces whose strategy names pl_id 2 through the native, reward and native splash loaders,
 * and checks that their requests go to /gdt and not /ad and that the ads carry that platform id. A
 * 500 on /gdt must fail a native load with the same codes the own network gives. A second test
 * clicks a download ad and checks the redirect request, the finished apk task, the install intent
 * and the download-begin track.
 */
package com.ak.torch.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.view.View;

import com.ak.download.AdCacheManager;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.TestSupport.Loaded;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.loader.splash.NativeSplashAdLoaderImpl;
import com.ak.torch.core.loader.view.reward.RewardAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Issue 10: ads of the GDT API platform (source type 2) through the app's loaders. */
@RunWith(RobolectricTestRunner.class)
public class GdtApiJobTest {

    /**
     * One space with only pl_id 2 and the given partner space id; nothing else is set.
     */
    private static JSONArray gdtSpace(String plSpaceId) throws Exception {
        return new JSONArray().put(new JSONObject().put("pl_id", 2).put("pl_spaceid", plSpaceId));
    }

    @Test
    public void gdtSpacesServeNativeRewardAndSplashAndErrorsFail() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An adcount of 2 gives two ads, all fetched from /gdt, with no /ad request made.
        server.setSpaces("agGdtNative", new JSONArray().put(new JSONObject().put("pl_id", 2).put("pl_spaceid", "gn1").put("adcount", 2)));
        List<TorchNativeAd> nat = TestSupport.loadNative("agGdtNative").ads();
        assertEquals(2, nat.size());
        assertEquals("GDT gn1 ad 1", nat.get(0).getTitle());
        assertEquals(2, nat.get(0).getAdPlId());
        assertEquals(2, server.requests("/gdt").get(0).json().getInt("plid"));
        assertEquals(0, server.requests("/ad").size());

        server.setSpaces("agGdtReward", gdtSpace("gr1"));
        Loaded<TorchRewardVideoAd> reward = new Loaded<>();
        new RewardAdLoader(activity, new TorchAdSpace("agGdtReward"), reward).loadAds();
        // Waits for the load callback first, then for the separate cached callback, up to 10000
        // ms, before the ad can be checked for readiness.
        reward.ads();
        TestSupport.waitFor(() -> reward.cached != null, 10000);
        assertTrue(reward.ads.isReady());
        // Index 1 is the reward's request, because the native load above made the first /gdt
        // request.
        assertEquals("gr1", server.requests("/gdt").get(1).json().getString("spaceid"));

        server.setSpaces("agGdtSplash", gdtSpace("gs1"));
        Loaded<TorchNativeSplashAd> loaded = new Loaded<>();
        // setMaxWaitTime is set before loadAds so that it applies to this load.
        new NativeSplashAdLoaderImpl(new TorchAdSpace("agGdtSplash"), loaded).setMaxWaitTime(5000).loadAds();
        TorchNativeSplashAd splash = loaded.ads();
        // The content image comes from the server's /file path named after the partner space id.
        assertTrue(splash.getContentImg().contains("/file/gs1-1"));
        assertEquals("GDT gs1 ad 1", splash.getTitle());

        server.setSpaces("agGdtBroken", gdtSpace("gb1"));
        // An HTTP 500 on /gdt fails the load with the same 11040001 and errorCode:11041500 that a
        // failing /ad gives.
        server.fail("/gdt", 500);
        Loaded<List<TorchNativeAd>> broken = TestSupport.loadNative("agGdtBroken");
        assertEquals(11040001, broken.code);
        assertTrue(broken.msg, broken.msg.contains("errorCode:11041500"));
    }

    @Test
    public void gdtDownloadAdDownloadsFromTheEndOfItsRedirectChainAndInstalls() throws Exception {
        StandInServer server = TestSupport.startServer();
        Application app = TestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        server.setSpaces("agGdtDownload", gdtSpace("gd1"));
        // clktype 1 turns the ad into one that downloads on click, as the apk task and install
        // intent below bear out.
        server.setAds("gd1", new JSONObject().put("clktype", 1));
        TorchNativeAd ad = TestSupport.loadNative("agGdtDownload").ads().get(0);

        ad.onAdClick(host, new View(host), new Point(10, 20), new Point(11, 21));
        // The click ends in an activity start; waits up to 10000 ms for it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        // The click went through /redirect/0 once, and the apk task kept in AdCacheManager for the
        // final /file url has status 3.
        assertEquals(1, server.requests("/redirect/0").size());
        assertEquals(3, AdCacheManager.getInstance().getTaskInfo(server.url("/file/gd1-1.apk")).getStatus());
        // The started intent carries the apk mime type, which is how the install is checked.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // Polls up to 3000 ms for the dl_begin track of this ad.
        TestSupport.waitFor(() -> TestSupport.tracks(server, "ad=gd1-1&ev=dl_begin") > 0, 3000);
    }
}
