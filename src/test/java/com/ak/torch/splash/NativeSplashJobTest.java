/*
 * Loads native splash ads through NativeSplashAdLoaderImpl with a maximum wait, and checks what
 * the listener receives and which cost reports reach the server. Recorder keeps every callback in
 * one list, an ad or an Integer failure code, in arrival order, and notes whether every callback
 * ran on the main looper; load starts one loader and waits for its first result. Two tests turn on
 * the server's splash_cost switch and wait until CloudSwitchCache reports it before loading, then
 * read the cost reports from the server.
 */
package com.ak.torch.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.NativeSplashAdLoaderImpl;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Native splash: the app loads a splash ad for a space and renders it itself. */
@RunWith(RobolectricTestRunner.class)
public class NativeSplashJobTest {

    static final class Recorder implements TorchAdLoaderListener<TorchNativeSplashAd> {
        final List<Object> results = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();
        /**
         * Starts true and is ANDed at every callback, so a single callback off the main looper
         * leaves it false.
         */
        boolean onMain = true;

        @Override
        public void onAdLoadSuccess(TorchNativeSplashAd ad) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(ad);
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            // Reuses the success path to record the thread and add a slot, then swaps the null for
            // the code, so a result like [11000013] holds codes and ads in one list.
            onAdLoadSuccess(null);
            results.set(results.size() - 1, code);
            messages.add(msg);
        }
    }

    static Recorder load(String space, long waitMs) {
        Recorder rec = new Recorder();
        new NativeSplashAdLoaderImpl(new TorchAdSpace(space), rec).setMaxWaitTime(waitMs).loadAds();
        // Returns after the first result of either kind; later callbacks still land in the same
        // lists.
        TestSupport.waitFor(() -> !rec.results.isEmpty(), 10000);
        return rec;
    }

    @Test
    public void nativeSplashLoadsForASpace() throws Exception {
        StandInServer server = TestSupport.startServer();
        // Turns on cost reporting; the wait below holds the load until the SDK's switch cache
        // shows the switch as on.
        server.setSwitch("splash_cost", true);
        server.setAds("splash1", new JSONObject().put("linked", true));
        TestSupport.initSdk();
        TestSupport.waitFor(() -> CloudSwitchCache.getSwitchBoolean("splash_cost", false), 10000);

        Recorder rec = load("splash1", 5000);
        assertTrue(rec.onMain);
        TorchNativeSplashAd ad = (TorchNativeSplashAd) rec.results.get(0);
        assertTrue(ad.getContentImg().contains("/file/splash1-1") && ad.isLinked());
        assertTrue(ad.getLinkedImage().contains("_linked_"));
        // The cost report for this space is picked out by its success field and space id.
        JSONObject cost = new JSONObject(TestSupport.awaitReports(server, "\"success\":", "\"spaceid\":\"splash1\"").get(0));
        // Event 100 with success true, and an end time no earlier than the start.
        assertTrue(cost.getBoolean("success") && cost.getInt("event") == 100);
        assertTrue(cost.getLong("end") >= cost.getLong("start"));
    }

    @Test
    public void waitShorterThanTheServerFailsOnceWith11000013() throws Exception {
        StandInServer server = TestSupport.startServer();
        server.setSwitch("splash_cost", true);
        // Every ad request is answered 2.5 s late, well past the 300 ms waits.
        server.delay("/ad", 2500);
        TestSupport.initSdk();
        TestSupport.waitFor(() -> CloudSwitchCache.getSwitchBoolean("splash_cost", false), 10000);

        long start = System.currentTimeMillis();
        // a loader destroyed while it waits: neither its timeout nor the late answer reach it
        Recorder gone = new Recorder();
        TorchNativeSplashAdLoader destroyed = new NativeSplashAdLoaderImpl(new TorchAdSpace("slow2"), gone).setMaxWaitTime(300);
        destroyed.loadAds();
        destroyed.destroy();
        Recorder rec = load("slow1", 300);
        // Less than 2.5 s elapsed shows the result came from the 300 ms timeout, not from the
        // server's answer.
        assertTrue(System.currentTimeMillis() - start < 2500);
        // the late answer arrives and is reported (mode 5), but the listener hears nothing more
        TestSupport.awaitReports(server, "\"mode\":5");
        // Waiting until 3.5 s gives the late answer time to arrive, so any second callback would
        // show up in the lists.
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 3500, 5000);
        // Exactly one callback: the timeout code, and no ad afterwards.
        assertEquals(List.of(11000013), rec.results);
        assertTrue(gone.results.isEmpty());
        assertTrue(rec.onMain);
        List<String> costs = TestSupport.reports(server, "\"success\":", "\"spaceid\":\"slow1\"");
        assertEquals(1, costs.size());
        // The single cost report for slow1 records the failure.
        assertTrue(costs.get(0).contains("\"success\":false"));
    }

    @Test
    public void offlineLoadFailsOnceAndTheMainLooperRunsOn() throws Exception {
        TestSupport.startServer();
        TestSupport.initSdk();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // the request fails on the calling thread, inside the strategy's loop over its spaces
        long start = System.currentTimeMillis();
        Recorder rec = load("offline1", 2000);
        // Waiting past the 2 s maximum wait checks that the timeout adds no second callback.
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 2500, 5000);
        assertEquals(List.of(11040001), rec.results);
        // The message is printed if the check fails, and it must contain 11000004.
        assertTrue(rec.messages.get(0), rec.messages.get(0).contains("11000004"));
    }
}
