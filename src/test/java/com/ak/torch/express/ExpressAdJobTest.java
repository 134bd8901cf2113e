package com.ak.torch.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.loader.express.ExpressAdLoader;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.videoplayer.view.NativeVideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdJobTest {

    /** Loads, renders, clicks and closes express ads of each kind the stand-in sends; small ones are download ads. */
    @Test
    public void loadsRendersClicksAndClosesExpressAds() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String show : new String[]{"big", "small", "three", "video"}) {
            String space = "exp-" + show;
            server.setAds(space, new JSONObject().put("show", show).put("count", 3).put("video", show.equals("video"))
                    .put("clktype", show.equals("small") ? 1 : 0));
            List<TorchExpressAd> ads = load(activity, space, 3);
            List<String> events = new CopyOnWriteArrayList<>();
            for (TorchExpressAd ad : ads) {
                ad.setAdInteractionListener(new TorchExpressInteractionListener<TorchExpressAd>() {
                    public void onAdRenderSuccess(TorchExpressAd a, View view) { events.add("render"); }
                    public void onAdRenderFailed(int code, String msg) { events.add("failed"); }
                    public void onAdShow(TorchExpressAd a) { events.add("show"); }
                    public void onAdClick(TorchExpressAd a) { events.add("click"); }
                    public void onAdClose(TorchExpressAd a) { events.add("close"); }
                });
                ad.render();
            }
            TestSupport.waitFor(() -> events.size() == 3, 5000);
            assertEquals("render", events.get(2));
            for (int i = 0; i < 3; i++) {
                View view = ads.get(i).getAdView();
                assertEquals("ad " + (i + 1) + " of " + space + " for display type 14", this.<TextView>find(view, "torch_item_ad_title").getText().toString());
                assertEquals("stand-in 广告", this.<TextView>find(view, "torch_item_ad_source").getText().toString());
                Button download = find(view, "torch_item_ad_download");
                assertEquals(show.equals("small") ? View.VISIBLE : View.INVISIBLE, download.getVisibility());
                if (show.equals("small")) {
                    assertEquals("Download", download.getText().toString());
                }
                String[] images = show.equals("three") ? new String[]{"torch_item_ad_image_one", "torch_item_ad_image_two", "torch_item_ad_image_three"}
                        : show.equals("video") ? new String[0] : new String[]{"torch_item_ad_single_image"};
                for (String image : images) {
                    TestSupport.waitFor(() -> this.<ImageView>find(view, image).getDrawable() != null, 5000);
                }
                if (show.equals("video")) {
                    assertTrue(this.<TorchNativeMediaView>find(view, "torch_item_ad_video").getChildAt(0) instanceof NativeVideoView);
                }
            }
            if (show.equals("small")) {
                // the app of ad 1 gets installed: only its button turns to "open"
                activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.appexpsmall1")));
                TestSupport.waitFor(() -> this.<Button>find(ads.get(0).getAdView(), "torch_item_ad_download").getText().toString().equals("打开"), 5000);
                assertEquals("Download", this.<Button>find(ads.get(1).getAdView(), "torch_item_ad_download").getText().toString());
            } else if (show.equals("big")) {
                View card = ((ViewGroup) ads.get(0).getAdView()).getChildAt(0);
                card.performClick();
                TestSupport.waitFor(() -> events.size() == 4, 5000);
                Intent landing = shadowOf(activity).getNextStartedActivity();
                assertEquals("com.ak.torch.shell.landingpage.TorchActivity", landing.getComponent().getClassName());
                assertEquals(server.url("/landing/exp-big-1"), landing.getStringExtra("url"));
                TestSupport.waitFor(() -> tracks(server, "ad=exp-big-1&ev=21&") == 1, 5000);

                find(ads.get(0).getAdView(), "torch_item_delete_btn").performClick();
                assertEquals("close", events.get(4));
                TestSupport.waitFor(() -> tracks(server, "ad=exp-big-1&ev=31&") == 1, 5000);
            }
        }
    }

    /** Tracking requests the stand-in received whose query starts with the prefix. */
    static long tracks(StandInServer server, String prefix) {
        return server.requests("/track").stream().filter(r -> r.query.startsWith(prefix)).count();
    }

    static List<TorchExpressAd> load(Activity activity, String space, int count) {
        List<TorchExpressAd> loaded = new CopyOnWriteArrayList<>();
        TorchAdSpace adSpace = new TorchAdSpace(space);
        new ExpressAdLoader(activity, adSpace, new ExpressAdSize(360, 0), new TorchAdLoaderListener<List<TorchExpressAd>>() {
            public void onAdLoadSuccess(List<TorchExpressAd> ads) { loaded.addAll(ads); }
            public void onAdLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
        }).loadAds();
        TestSupport.waitFor(() -> loaded.size() == count, 15000);
        return loaded;
    }

    @SuppressWarnings("unchecked")
    <V extends View> V find(View root, String name) {
        V view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
        assertNotNull(name, view);
        return view;
    }
}
