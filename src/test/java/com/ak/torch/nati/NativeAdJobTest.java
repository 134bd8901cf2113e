package com.ak.torch.nati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeSet;

/** Issue 5: native ads for one space and for several, their show and close reports, and the failures. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdJobTest {

    /** Records the one callback a load gives. */
    static final class Result implements TorchAdLoaderListener<List<TorchNativeAd>> {
        List<TorchNativeAd> ads;
        int code;
        String msg;

        @Override
        public void onAdLoadSuccess(List<TorchNativeAd> ads) {
            this.ads = ads;
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        Result await() {
            TestSupport.waitFor(() -> ads != null || code != 0, 10000);
            return this;
        }

        TreeSet<String> titles() {
            TreeSet<String> titles = new TreeSet<>();
            for (TorchNativeAd ad : ads) {
                titles.add(ad.getTitle());
            }
            return titles;
        }
    }

    /** Reports received for an event code (0: close reports), waiting up to 5 s for count of them. */
    private static int events(StandInServer server, int event, int count) throws Exception {
        int found = 0;
        for (long end = System.currentTimeMillis() + 5000; found < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
            found = 0;
            for (StandInServer.Request r : server.requests("/report")) {
                JSONObject json = r.json();
                found += json.optInt("event", -1) == event || (event == 0 && "close".equals(json.optString("report"))) ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void loadShowCloseMultiAndFailures() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();

        // the strategy server gives the space three ads of the own network
        server.setSpaces("ag1001", new JSONArray().put(new JSONObject().put("adcount", 3)));
        Result one = new Result();
        new NativeAdLoader(new TorchAdSpace("ag1001").addAdSize(600, 300), one).loadAds();
        one.await();
        assertNull(one.msg);
        assertEquals("[ag1001 ad 1, ag1001 ad 2, ag1001 ad 3]", one.titles().toString());
        assertEquals(3, server.requests("/ad").get(0).json().getInt("adcount"));

        TorchNativeAd ad = one.ads.get(0);
        assertEquals(600, ad.getImageWidth());
        assertEquals(300, ad.getImageHeight());
        View view = new View(RuntimeEnvironment.getApplication());
        server.clearRequests();
        ad.onAdShowed(view);
        assertEquals(1, events(server, 10, 1));
        ad.onAdShowed(view);
        assertEquals(1, events(server, 11, 1));
        assertEquals(1, events(server, 10, 1));
        ad.onAdClosed(1, "user");
        assertEquals(1, events(server, 31, 1));
        assertEquals(1, events(server, 0, 1));
        // the ad's own tracking urls were called for show, repeat show and close
        assertEquals(3, server.await("/track", 3, 3000).size());

        Result multi = new Result();
        new MultiNativeAdLoader(multi, new TorchAdSpace("ag2001"), new TorchAdSpace("ag2002")).loadAds();
        multi.await();
        assertEquals("[ag2001 ad 1, ag2002 ad 1]", multi.titles().toString());

        server.setAds("ag3001", new JSONObject().put("count", 0));
        Result none = new Result();
        new NativeAdLoader(new TorchAdSpace("ag3001"), none).loadAds();
        none.await();
        assertEquals(11040001, none.code);
        assertTrue(none.msg, none.msg.contains("errorCode:11000005"));

        server.fail("/ad", 500);
        Result err = new Result();
        new NativeAdLoader(new TorchAdSpace("ag3002"), err).loadAds();
        err.await();
        assertEquals(11040001, err.code);
        assertTrue(err.msg, err.msg.contains("errorCode:11041500"));
    }
}
