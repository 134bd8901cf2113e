package com.ak.torch.nati;

import static com.ak.torch.nati.NativeAdJobTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.base.file.FileUtils;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.TestSupport.Loaded;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.base.strategy.StrategyRequester;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.core.request.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules under issue 5: strategy cache and fallbacks, finish signs, bids, platforms a mode drops. */
@RunWith(RobolectricTestRunner.class)
public class StrategyRulesTest {

    private static JSONObject space(int plId, String plSpaceId, int position, int timeOut, int zjs) throws Exception {
        return new JSONObject().put("pl_id", plId).put("appkey", "k").put("pl_spaceid", plSpaceId)
                .put("time_out", timeOut).put("adcount", 1).put("zjs_num", 0).put("zjs", zjs)
                .put("position", position).put("finish_sign", 1);
    }

    private static JSONObject strategy(int finishSign, JSONObject... spaces) throws Exception {
        return new JSONObject().put("time_out", 5000).put("finish_sign", finishSign).put("validity_period", 60000)
                .put("spaces", new JSONArray(Arrays.asList(spaces)));
    }

    /** Loads the space with the given strategy (the SDK's own mock, GlobalConfig.adConfigCache). */
    private static Loaded<List<TorchNativeAd>> load(String spaceId, JSONObject strategy) {
        GlobalConfig.adConfigCache.put(spaceId, strategy);
        Loaded<List<TorchNativeAd>> result = new Loaded<>();
        new NativeAdLoader(new TorchAdSpace(spaceId), result).loadAds();
        return result;
    }

    private static List<String> adSpaces(StandInServer server) throws Exception {
        List<String> ids = new ArrayList<>();
        for (StandInServer.Request r : server.requests("/ad")) ids.add(r.json().getString("spaceid"));
        return ids;
    }

    private static Object[] fetch(String spaceId) {
        Object[] got = new Object[2];
        new StrategyRequester(spaceId).requestStrategy((s, category, cost) -> {
            got[0] = s;
            got[1] = category;
        });
        TestSupport.waitFor(() -> got[1] != null, 5000);
        return got;
    }

    @Test
    public void cacheValidityAndFallbacks() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        File file = new File(PathConfig.getTcConFileFor("agc1"));
        long now = System.currentTimeMillis();
        FileUtils.writeFile(file, strategy(1, space(1, "cached", 1, 100, 0)).put("save_time", now - 59000).toString());
        Object[] got = fetch("agc1");
        assertEquals(2, got[1]);
        assertEquals("cached", ((Strategy) got[0]).spaces.get(0).spaceId);
        assertEquals(0, server.requests("/strategy").size());

        // expired: fetched again and the fresh answer is stored with its save time
        FileUtils.writeFile(file, strategy(1, space(1, "cached", 1, 100, 0)).put("save_time", now - 61000).toString());
        got = fetch("agc1");
        assertEquals(1, got[1]);
        assertEquals("agc1", ((Strategy) got[0]).spaces.get(0).spaceId);
        JSONObject stored = new JSONObject(FileUtils.readFile(file));
        assertTrue(stored.getLong("save_time") >= now);
        assertEquals("agc1", server.requests("/strategy").get(0).json().getString("agspaceid"));

        // server down: any cached copy, expired or not; without one, nothing
        server.fail("/strategy", 500);
        FileUtils.writeFile(file, strategy(1, space(1, "cached", 1, 100, 0)).put("save_time", 1).toString());
        got = fetch("agc1");
        assertEquals(3, got[1]);
        assertEquals("cached", ((Strategy) got[0]).spaces.get(0).spaceId);
        got = fetch("agc2");
        assertEquals(4, got[1]);
        assertNull(got[0]);
    }

    @Test
    public void finishSigns() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        // 1, first success: position 2 starts after position 1's time out, and not at all once 1 succeeded
        server.setAds("f1a", new JSONObject().put("code", 7));
        Loaded<List<TorchNativeAd>> first = load("agf1", strategy(1, space(1, "f1a", 1, 1000, 0), space(1, "f1b", 2, 1000, 0)));
        TestSupport.waitFor(() -> server.requests("/ad").size() > 0, 3000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.ads);
        assertEquals(Arrays.asList("f1a"), adSpaces(server));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[f1b ad 1]", titles(first));
        server.clearRequests();
        assertEquals("[f2a ad 1]", titles(load("agf2", strategy(1, space(1, "f2a", 1, 1000, 0), space(1, "f2b", 2, 1000, 0)))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList("f2a"), adSpaces(server));

        // 2, priority: both positions answer, the lower position wins
        assertEquals("[f3a ad 1]", titles(load("agf3", strategy(2, space(1, "f3a", 1, 0, 100), space(1, "f3b", 2, 0, 500)))));
        // position 1 (GDT API) answers last and position 4 has not started: when 1 fails the best of the
        // rest (2, not 3) wins; when 1 succeeds it wins, as 4 is counted as done once, not twice
        server.delay("/gdt", 1500);
        server.setAds("f6a", new JSONObject().put("code", 7));
        assertEquals("[f6b ad 1]", titles(load("agf6", strategy(2, space(2, "f6a", 1, 0, 0), space(1, "f6b", 2, 0, 0),
                space(1, "f6c", 3, 3000, 0), space(1, "f6d", 4, 0, 0)))));
        assertEquals("[GDT f7a ad 1]", titles(load("agf7", strategy(2, space(2, "f7a", 1, 0, 0), space(1, "f7b", 2, 0, 0),
                space(1, "f7c", 3, 3000, 0), space(1, "f7d", 4, 0, 0)))));
        server.delay("/gdt", 0);
        // 3, highest cpm: the configured cpm (zjs) when there are no real-time bids ...
        assertEquals("[f4b ad 1]", titles(load("agf4", strategy(3, space(1, "f4a", 1, 0, 100), space(1, "f4b", 2, 0, 500)))));
        // ... and the ads' own bids (ecpm, averaged over zjs_num) where there are
        server.setAds("f5a", new JSONObject().put("ecpm", 900));
        assertEquals("[f5a ad 1]", titles(load("agf5", strategy(3, space(1, "f5a", 1, 0, 100).put("zjs_num", 2),
                space(1, "f5b", 2, 0, 500)))));
    }

    @Test
    public void bidAveraging() {
        // highest zjs_num bids, -1 (no bid) left out, integer mean; nothing usable gives -1
        assertEquals(333, average(Arrays.asList(300, -1, 500, 200), 3));
        assertEquals(400, average(Arrays.asList(300, -1, 500), 5));
        assertEquals(-1, average(Arrays.asList(-1, -1), 2));
        assertEquals(-1, average(Arrays.asList(300), 0));
    }

    private static int average(List<Integer> bids, int num) {
        return ReflectionHelpers.callStaticMethod(AdRequester.class, "averageTopCpm",
                ClassParameter.from(List.class, new ArrayList<>(bids)), ClassParameter.from(int.class, num));
    }

    @Test
    public void platformsTheModeDoesNotServeAreDropped() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        // OPPO (4) serves no native ads: its position is dropped, so position 2 starts at once
        assertEquals("[p1b ad 1]", titles(load("agp1", strategy(1, space(4, "p1a", 1, 1000, 0), space(1, "p1b", 2, 0, 0)))));
        // nothing left: the own network is asked directly for the SDK space id without "ag"
        assertEquals("[p2 ad 1]", titles(load("agp2", strategy(1, space(4, "p2a", 1, 0, 0)))));
        assertEquals(Arrays.asList("p1b", "p2"), adSpaces(server));
    }
}
