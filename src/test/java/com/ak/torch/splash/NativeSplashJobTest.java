package com.ak.torch.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.NativeSplashAdLoaderImpl;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Native splash: the app loads a splash ad for a space and renders it itself. */
@RunWith(RobolectricTestRunner.class)
public class NativeSplashJobTest {

    /** Records each result, and whether it came on the main thread. */
    static final class Recorder implements TorchAdLoaderListener<TorchNativeSplashAd> {
        final List<Object> results = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();
        boolean onMain = true;

        @Override
        public void onAdLoadSuccess(TorchNativeSplashAd ad) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(ad);
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(code);
            messages.add(msg);
        }
    }

    private static Recorder load(String space, long waitMs) {
        Recorder rec = new Recorder();
        new NativeSplashAdLoaderImpl(new TorchAdSpace(space), rec).setMaxWaitTime(waitMs).loadAds();
        TestSupport.waitFor(() -> !rec.results.isEmpty(), 10000);
        return rec;
    }

    /** The "splash_cost" cost reports (event 100) the stand-in received for a space. */
    private static List<JSONObject> costReports(StandInServer server, String space) throws Exception {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (StandInServer.Request r : server.requests("/report")) {
            JSONObject json = r.json();
            if (space.equals(json.optString("spaceid")) && json.has("success")) {
                list.add(json);
            }
        }
        return list;
    }

    @Test
    public void nativeSplashLoadsForASpace() throws Exception {
        StandInServer server = TestSupport.startServer();
        server.setSwitch("splash_cost", true);
        server.setAds("splash1", new JSONObject().put("linked", true));
        TestSupport.initSdk();
        TestSupport.waitFor(() -> CloudSwitchCache.getSwitchBoolean("splash_cost", false), 10000);

        Recorder rec = load("splash1", 5000);
        assertTrue(String.valueOf(rec.results), rec.results.get(0) instanceof TorchNativeSplashAd);
        assertTrue(rec.onMain);
        TorchNativeSplashAd ad = (TorchNativeSplashAd) rec.results.get(0);
        assertTrue(ad.getContentImg(), ad.getContentImg().contains("/file/splash1-1"));
        assertTrue(ad.isLinked());
        assertTrue(ad.getLinkedImage().contains("_linked_"));
        TestSupport.waitFor(() -> {
            try {
                return !costReports(server, "splash1").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
        JSONObject cost = costReports(server, "splash1").get(0);
        assertEquals(100, cost.getInt("event"));
        assertTrue(cost.getBoolean("success"));
        assertTrue(cost.getLong("end") >= cost.getLong("start"));
    }

    @Test
    public void waitShorterThanTheServerFailsOnceWith11000013() throws Exception {
        StandInServer server = TestSupport.startServer();
        server.setSwitch("splash_cost", true);
        server.delay("/ad", 2500);
        TestSupport.initSdk();
        TestSupport.waitFor(() -> CloudSwitchCache.getSwitchBoolean("splash_cost", false), 10000);

        long start = System.currentTimeMillis();
        Recorder rec = load("slow1", 300);
        assertTrue(System.currentTimeMillis() - start < 2500);
        // the late answer arrives and is reported (mode 5), but the listener hears nothing more
        TestSupport.waitFor(() -> server.requests("/report").stream().anyMatch(r -> r.text().contains("\"mode\":5")), 10000);
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 3500, 5000);
        assertEquals(List.of(11000013), rec.results);
        assertTrue(rec.onMain);
        List<JSONObject> costs = costReports(server, "slow1");
        assertEquals(1, costs.size());
        assertEquals(false, costs.get(0).getBoolean("success"));
    }

    @Test
    public void splashMustBeValidTodayAndItsVideoLocal() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        server.setAds("old1", new JSONObject().put("valid_date", "2000-01-01"));
        // the strategy reports the platform's code inside its own failure
        Recorder old = load("old1", 5000);
        assertEquals(List.of(11040001), old.results);
        assertTrue(old.messages.get(0), old.messages.get(0).contains("errorCode:11000015"));

        // mobile network: the remote video is queued for Wi-Fi and the load fails
        server.setAds("video1", new JSONObject().put("video", true));
        Recorder remote = load("video1", 5000);
        assertEquals(List.of(11040001), remote.results);
        assertTrue(remote.messages.get(0), remote.messages.get(0).contains("errorCode:11000014"));
        assertTrue(server.requests("/file/video1-1.mp4").isEmpty());

        // on Wi-Fi the queued video is fetched; the next load returns the ad with the local file
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> !server.requests("/file/video1-1.mp4").isEmpty(), 10000);
        Recorder rec = new Recorder();
        TestSupport.waitFor(() -> {
            Recorder r = load("video1", 5000);
            rec.results.addAll(r.results);
            return r.results.get(0) instanceof TorchNativeSplashAd;
        }, 10000);
        TorchNativeSplashAd ad = (TorchNativeSplashAd) rec.results.get(rec.results.size() - 1);
        assertTrue(ad.hasVideo());
        assertTrue(ad.getVideoUrl(), ad.getVideoUrl().startsWith("file://"));
    }
}
