package com.ak.torch.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.loader.nati.NativeAdLoader;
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

    /** Records the first callback of a load. */
    static class Rec<T> implements TorchAdRewordLoaderListener<T> {
        T ad;
        int code;
        String msg;
        volatile boolean cached;

        @Override
        public void onAdLoadSuccess(T ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onAdCached(T ad) {
            cached = true;
        }

        Rec<T> await() {
            TestSupport.waitFor(() -> ad != null || code != 0, 10000);
            return this;
        }
    }

    private static JSONArray gdtSpace(String plSpaceId) throws Exception {
        return new JSONArray().put(new JSONObject().put("pl_id", 2).put("pl_spaceid", plSpaceId));
    }

    @Test
    public void gdtSpacesServeNativeRewardAndSplashAndErrorsFail() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        server.setSpaces("agGdtNative", new JSONArray().put(new JSONObject().put("pl_id", 2).put("pl_spaceid", "gn1").put("adcount", 2)));
        Rec<List<TorchNativeAd>> nat = new Rec<>();
        new NativeAdLoader(new TorchAdSpace("agGdtNative"), nat).loadAds();
        assertEquals(0, nat.await().code);
        assertEquals(2, nat.ad.size());
        assertEquals("GDT gn1 ad 1", nat.ad.get(0).getTitle());
        assertEquals(2, nat.ad.get(0).getAdPlId());
        JSONObject body = server.requests("/gdt").get(0).json();
        assertEquals(2, body.getInt("plid"));
        assertEquals(0, server.requests("/ad").size());

        server.setSpaces("agGdtReward", gdtSpace("gr1"));
        Rec<TorchRewardVideoAd> reward = new Rec<>();
        new RewardAdLoader(activity, new TorchAdSpace("agGdtReward"), reward).loadAds();
        assertEquals(0, reward.await().code);
        TestSupport.waitFor(() -> reward.cached, 10000);
        assertTrue(reward.ad.isReady());
        assertEquals("gr1", server.requests("/gdt").get(1).json().getString("spaceid"));

        server.setSpaces("agGdtSplash", gdtSpace("gs1"));
        Rec<TorchNativeSplashAd> splash = new Rec<>();
        new NativeSplashAdLoaderImpl(new TorchAdSpace("agGdtSplash"), splash).setMaxWaitTime(5000).loadAds();
        assertEquals(0, splash.await().code);
        assertTrue(splash.ad.getContentImg().contains("/file/gs1-1"));
        assertEquals("GDT gs1 ad 1", splash.ad.getTitle());

        server.setSpaces("agGdtBroken", gdtSpace("gb1"));
        server.fail("/gdt", 500);
        Rec<List<TorchNativeAd>> broken = new Rec<>();
        new NativeAdLoader(new TorchAdSpace("agGdtBroken"), broken).loadAds();
        assertEquals(11040001, broken.await().code);
        assertTrue(broken.msg, broken.msg.contains("errorCode:11041500"));
    }
}
