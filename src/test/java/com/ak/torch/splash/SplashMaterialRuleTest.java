package com.ak.torch.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.splash.NativeSplashJobTest.Recorder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules an online splash must pass (NativeSplashRequest): valid today, video already local. In
 * its own class because the Wi-Fi queue registers for network changes once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashMaterialRuleTest {

    @Test
    public void splashMustBeValidTodayAndItsVideoLocal() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        server.setAds("old1", new JSONObject().put("valid_date", "2000-01-01"));
        // the strategy reports the platform's code inside its own failure
        Recorder old = NativeSplashJobTest.load("old1", 5000);
        assertEquals(List.of(11040001), old.results);
        assertTrue(old.messages.get(0), old.messages.get(0).contains("errorCode:11000015"));

        // mobile network: the remote video is queued for Wi-Fi and the load fails
        server.setAds("video1", new JSONObject().put("video", true));
        Recorder remote = NativeSplashJobTest.load("video1", 5000);
        assertEquals(List.of(11040001), remote.results);
        assertTrue(remote.messages.get(0), remote.messages.get(0).contains("errorCode:11000014"));
        assertTrue(server.requests("/file/video1-1.mp4").isEmpty());

        // on Wi-Fi the queued video is fetched; the next load returns the ad with the local file
        TestSupport.connect(ConnectivityManager.TYPE_WIFI);
        TestSupport.waitFor(() -> !server.requests("/file/video1-1.mp4").isEmpty(), 10000);
        Object[] last = new Object[1];
        TestSupport.waitFor(() -> (last[0] = NativeSplashJobTest.load("video1", 5000).results.get(0)) instanceof TorchNativeSplashAd, 10000);
        assertTrue(((TorchNativeSplashAd) last[0]).getVideoUrl().startsWith("file://"));
    }
}
