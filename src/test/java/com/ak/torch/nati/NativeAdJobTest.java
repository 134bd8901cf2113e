/*
 * Loads native ads from the StandInServer for one space and then for two spaces at once, and
 * checks their titles, image size and the adcount sent in the /ad request. Shows and closes one
 * loaded ad and counts the event reports and tracking calls that follow. A second show, made
 * through the adapter of another ad, must still count as that ad's first show. Ends with an empty
 * answer and an HTTP 500, both failing with code 11040001 and an inner errorCode in the message.
 */
package com.ak.torch.nati;

import static com.ak.torch.TestSupport.awaitReports;
import static com.ak.torch.TestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.action.DefNativeAdAdapter;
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

    /** The sorted titles of a load's ads, once they arrived. */
    static String titles(TestSupport.Loaded<List<TorchNativeAd>> loaded) {
        // A TreeSet sorts the titles and drops duplicates, so the result does not depend on the
        // order in which the ads arrived.
        TreeSet<String> titles = new TreeSet<>();
        for (TorchNativeAd ad : loaded.ads()) {
            titles.add(ad.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void loadShowCloseMultiAndFailures() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();

        // the strategy server gives the space three ads of the own network
        server.setSpaces("ag1001", new JSONArray().put(new JSONObject().put("adcount", 3)));
        TestSupport.Loaded<List<TorchNativeAd>> one = new TestSupport.Loaded<>();
        new NativeAdLoader(new TorchAdSpace("ag1001").addAdSize(600, 300), one).loadAds();
        // The adcount of 3 set for the space is passed on in the body of the first /ad request.
        assertEquals("[ag1001 ad 1, ag1001 ad 2, ag1001 ad 3]", titles(one));
        assertEquals(3, server.requests("/ad").get(0).json().getInt("adcount"));

        TorchNativeAd ad = one.ads.get(0);
        // The image size is the 600 by 300 that was given to the space through addAdSize.
        assertEquals(600, ad.getImageWidth());
        assertEquals(300, ad.getImageHeight());
        View view = new View(RuntimeEnvironment.getApplication());
        // Clearing here makes the report counts below see only the show and close calls that
        // follow.
        server.clearRequests();
        ad.onAdShowed(view);
        // The first show sends one event 10 report.
        assertEquals(1, awaitReports(server, "\"event\":10,").size());
        // A repeat show sends event 11; the non-waiting check after it confirms that event 10 was
        // not sent a second time.
        ad.onAdShowed(view);
        assertEquals(1, awaitReports(server, "\"event\":11,").size());
        assertEquals(1, reports(server, "\"event\":10,").size());
        // The close sends event 31 and a close report.
        ad.onAdClosed(1, "user");
        assertEquals(1, awaitReports(server, "\"event\":31,").size());
        assertEquals(1, awaitReports(server, "\"report\":\"close\"").size());
        // the ad's own tracking urls were called for show, repeat show and close
        assertEquals(3, server.await("/track", 3, 3000).size());
        // the adapter's one-argument show of another ad is its first show too
        ((DefNativeAdAdapter) one.ads.get(1).getINativeAdapter()).onAdShowed(view);
        // Polls up to 5000 ms for a second event 10 report, which only the show of the second ad
        // can produce.
        TestSupport.waitFor(() -> reports(server, "\"event\":10,").size() == 2, 5000);

        TestSupport.Loaded<List<TorchNativeAd>> multi = new TestSupport.Loaded<>();
        new MultiNativeAdLoader(multi, new TorchAdSpace("ag2001"), new TorchAdSpace("ag2002")).loadAds();
        // One ad from each space, each title starting with its space id.
        assertEquals("[ag2001 ad 1, ag2002 ad 1]", titles(multi));

        // An answer with count 0 fails the load; the message carries errorCode:11000005.
        server.setAds("ag3001", new JSONObject().put("count", 0));
        TestSupport.Loaded<List<TorchNativeAd>> none = TestSupport.loadNative("ag3001");
        assertEquals(11040001, none.code);
        assertTrue(none.msg, none.msg.contains("errorCode:11000005"));

        // An HTTP 500 on /ad fails with the same outer code, this time with errorCode:11041500 in
        // the message.
        server.fail("/ad", 500);
        TestSupport.Loaded<List<TorchNativeAd>> err = TestSupport.loadNative("ag3002");
        assertEquals(11040001, err.code);
        assertTrue(err.msg, err.msg.contains("errorCode:11041500"));
    }
}
