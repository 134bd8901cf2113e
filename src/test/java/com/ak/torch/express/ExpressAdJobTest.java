package com.ak.torch.express;

import static com.ak.torch.TestSupport.tracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.loader.express.ExpressAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 7: express (template) ads, loaded and rendered as an app does. */
@RunWith(RobolectricTestRunner.class)
public class ExpressAdJobTest {

    /** Three ads of each show mode (small ones are download ads): rendered and filled; one shown, clicked, closed. */
    @Test
    public void loadsRendersShowsClicksAndClosesExpressAds() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String show : new String[]{"big", "small", "three"}) {
            String space = "exp-" + show;
            // Three ads per space; only the small mode is served with clktype 1, so its ads are
            // download ads.
            server.setAds(space, new JSONObject().put("show", show).put("count", 3).put("clktype", show.equals("small") ? 1 : 0));
            List<String> events = new CopyOnWriteArrayList<>();
            List<TorchExpressAd> ads = load(activity, space, 3);
            for (TorchExpressAd ad : ads) {
                // The listener is set before render() so that the render callback cannot be
                // missed.
                ad.setAdInteractionListener(listener(events));
                ad.render();
            }
            // Only render callbacks come before this point, so three events means each of the
            // three ads was rendered.
            TestSupport.waitFor(() -> events.size() == 3, 5000);
            for (int i = 0; i < 3; i++) {
                View view = ads.get(i).getAdView();
                assertEquals("ad " + (i + 1) + " of " + space + " for display type 14", text(view, "torch_item_ad_title"));
                assertEquals("stand-in 广告", text(view, "torch_item_ad_source"));
                // The download button is visible only in the small mode; the other modes leave it
                // INVISIBLE.
                assertEquals(show.equals("small") ? View.VISIBLE : View.INVISIBLE, find(view, "torch_item_ad_download").getVisibility());
                String[] images = show.equals("three") ? new String[]{"image_one", "image_two", "image_three"} : new String[]{"single_image"};
                for (String image : images) {
                    // Images load asynchronously, so each ImageView is polled until it has a
                    // drawable.
                    TestSupport.waitFor(() -> ((ImageView) find(view, "torch_item_ad_" + image)).getDrawable() != null, 5000);
                }
            }
            if (show.equals("small")) {
                assertEquals("Download", text(ads.get(0).getAdView(), "torch_item_ad_download"));
                // the app of ad 1 gets installed: only its button turns to "open"
                activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.appexpsmall1")));
                TestSupport.waitFor(() -> text(ads.get(0).getAdView(), "torch_item_ad_download").equals("打开"), 5000);
                assertEquals("Download", text(ads.get(1).getAdView(), "torch_item_ad_download"));
            } else if (show.equals("big")) {
                // The view is attached to the activity so that the visibility monitor can see it
                // and report the show.
                activity.setContentView(ads.get(0).getAdView());
                // The visibility monitor runs on the main looper, so the fake clock is moved on
                // instead of only waiting.
                advanceUntil(() -> events.contains("show") && tracks(server, "ad=exp-big-1&ev=10&") == 1);
                ((ViewGroup) ads.get(0).getAdView()).getChildAt(0).performClick();
                TestSupport.waitFor(() -> events.contains("click") && tracks(server, "ad=exp-big-1&ev=21&") == 1, 5000);
                Intent landing = shadowOf(activity).getNextStartedActivity();
                assertEquals("com.ak.torch.shell.landingpage.TorchActivity", landing.getComponent().getClassName());
                assertEquals(server.url("/landing/exp-big-1"), landing.getStringExtra("url"));
                // The close callback fires synchronously, so it is asserted right after the click.
                find(ads.get(0).getAdView(), "torch_item_delete_btn").performClick();
                assertTrue(events.contains("close"));
                TestSupport.waitFor(() -> tracks(server, "ad=exp-big-1&ev=31&") == 1, 5000);
            }
        }
        // an ad whose material gives no image size still renders
        server.setAds("exp-nosize", new JSONObject().put("material", new JSONObject().put("desc", "no size")
                .put("btntext", "Open").put("contentimg", server.url("/file/exp-nosize.png"))));
        List<String> events = new CopyOnWriteArrayList<>();
        TorchExpressAd noSize = load(activity, "exp-nosize", 1).get(0);
        noSize.setAdInteractionListener(listener(events));
        noSize.render();
        TestSupport.waitFor(() -> events.size() == 1, 5000);
        // Exactly one event is expected, and it is the render success.
        assertEquals("[render]", events.toString());
    }

    /**
     * Records one word per callback in the shared list, which tests then wait on or compare.
     */
    public static TorchExpressInteractionListener<TorchExpressAd> listener(List<String> events) {
        return new TorchExpressInteractionListener<TorchExpressAd>() {
            public void onAdRenderSuccess(TorchExpressAd ad, View view) { events.add("render"); }
            public void onAdRenderFailed(int code, String msg) { events.add("render failed"); }
            public void onAdShow(TorchExpressAd ad) { events.add("show"); }
            public void onAdClick(TorchExpressAd ad) { events.add("click"); }
            public void onAdClose(TorchExpressAd ad) { events.add("close"); }
        };
    }

    public static List<TorchExpressAd> load(Activity activity, String space, int count) {
        TestSupport.Loaded<List<TorchExpressAd>> loaded = new TestSupport.Loaded<>();
        // Requests a size of 360 by 0 and asserts how many ads the space served.
        new ExpressAdLoader(activity, new TorchAdSpace(space), new ExpressAdSize(360, 0), loaded).loadAds();
        assertEquals(count, loaded.ads().size());
        return loaded.ads;
    }

    /** Moves the fake clock on (the visibility monitor polls every 500 ms) until the condition holds. */
    public static void advanceUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall time; each round moves the fake clock on by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    public static void idle(long ms) throws InterruptedException {
        // Steps the main looper 100 ms at a time, rounding up: ms 250 runs steps at t = 0, 100 and
        // 200, so 300 ms. The real 10 ms sleep after each step lets background threads progress.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** A view of the SDK's layouts, looked up by name as the SDK does. */
    public static View find(View root, String name) {
        // Looks the id up by name in the context's package, the same way the SDK looks up its
        // layout ids.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    static String text(View root, String name) {
        // The view found must be a TextView.
        return ((TextView) find(root, name)).getText().toString();
    }
}
