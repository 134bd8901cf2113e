package com.ak.torch.partner;

import static org.junit.Assert.assertEquals;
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
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.splash.RenderSplashViewAdLoaderImpl;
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

/** Issue 11: ads of the partner SDK stand-ins (CSJ 9, GDT SDK 6, OPPO 4) through the app's loaders. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSdkJobTest {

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        activity.setContentView(group);
        new RenderSplashViewAdLoaderImpl(activity, new TorchAdSpace(spaceId), rec).setAdViewGroup(container ? group : null).loadAds();
        TestSupport.waitFor(() -> rec.events.contains("show") || rec.events.toString().contains("failed"), 10000);
        return container ? group : activity.findViewById(android.R.id.content);
    }

    /** Text of the last view drawn into the group. */
    private static String shownText(FrameLayout group) {
        View last = group.getChildAt(group.getChildCount() - 1);
        return last instanceof TextView ? String.valueOf(((TextView) last).getText()) : String.valueOf(last);
    }

    /** Waits for the report of this event for the partner space. */
    private static void awaitEvent(StandInServer server, int event, String plSpaceId) {
        TestSupport.awaitReports(server, "\"event\":" + event + ",", "\"spaceid\":\"" + plSpaceId + "\"");
    }

    @Test
    public void partnerSdksServeNativeAndRenderSplashes() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();

        server.setSpaces("agFeed", spaces(9, "csjApp", "csj1"));
        List<TorchNativeAd> csj = TestSupport.loadNative("agFeed").ads();
        assertEquals(2, csj.size());
        assertEquals("CSJ ad 1 of csj1", csj.get(0).getTitle());
        assertEquals("code csj1, app csjApp", csj.get(0).getDescription());
        assertEquals(9, csj.get(0).getAdPlId());

        server.setSpaces("agFeed", spaces(6, "gdtApp", "gdt1"));
        List<TorchNativeAd> gdt = TestSupport.loadNative("agFeed").ads();
        assertEquals("GDT ad 2 of gdt1", gdt.get(1).getTitle());
        assertEquals(6, gdt.get(1).getAdPlId());
        assertEquals(0, server.requests("/ad").size() + server.requests("/gdt").size());

        server.setSpaces("agSplash", spaces(9, "csjApp", "csjSplash"));
        SplashEvents csjSplash = new SplashEvents();
        FrameLayout container = renderSplash("agSplash", true, csjSplash);
        assertEquals("CSJ splash of csjSplash", shownText(container));
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestSupport.waitFor(() -> csjSplash.events.size() == 4, 5000);
        assertTrue(csjSplash.events.toString(), csjSplash.events.containsAll(Arrays.asList("loaded", "show", "click")));
        assertEquals("close", csjSplash.events.get(3));
        assertEquals(0, container.getChildCount());
        awaitEvent(server, 10, "csjSplash");
        awaitEvent(server, 21, "csjSplash");
        awaitEvent(server, 31, "csjSplash");

        // Not an OPPO device: the OPPO space is filtered out and the next one, CSJ, renders (here
        // with no container given: over the activity's content).
        server.setSpaces("agOppo", spaces(4, "oppoApp", "op1", 9, "csjApp", "csjAfter"));
        assertEquals("CSJ splash of csjAfter", shownText(renderSplash("agOppo", false, new SplashEvents())));

        // On an OPPO device (the platform lists are worked out once per device: dropped here).
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        ReflectionHelpers.setStaticField(PlatformFilter.class, "platformsCache6", null);
        SplashEvents oppo = new SplashEvents();
        assertEquals("OPPO splash of op1 for oppoApp", shownText(renderSplash("agOppo", true, oppo)));
        awaitEvent(server, 10, "op1");
    }
}
