package com.ak.torch.semi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.loader.semi.SemiNativeAdLoaderImpl;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SemiNativeAdJobTest {

    @Test
    public void loadsBindsShowsAndClicksThrough() throws Exception {
        long t0=System.currentTimeMillis();
        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        System.out.println("T init " + (System.currentTimeMillis()-t0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.setAds("semi", new JSONObject().put("show", "big").put("video", true));
        List<TorchSemiNativeAd> loaded = new CopyOnWriteArrayList<>();
        new SemiNativeAdLoaderImpl(activity, new TorchAdLoaderListener<List<TorchSemiNativeAd>>() {
            public void onAdLoadSuccess(List<TorchSemiNativeAd> ads) { loaded.addAll(ads); }
            public void onAdLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
        }, new TorchAdSpace("semi")).setVideoOption(new TorchVideoOption.Builder().setAutoPlay(false).build()).loadAds();
        TestSupport.waitFor(() -> loaded.size() == 1, 10000);
        System.out.println("T loaded " + (System.currentTimeMillis()-t0));
        TorchSemiNativeAd ad = loaded.get(0);
        System.out.println("title " + ad.getTitle() + " mode " + ad.getShowMode() + " video " + ad.hasVideo());

        TorchNativeRootView root = new TorchNativeRootView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        TorchNativeMediaView media = new TorchNativeMediaView(activity);
        root.addView(title);
        root.addView(media, 300, 200);
        List<String> events = new CopyOnWriteArrayList<>();
        ad.setEventListener(new TorchEventListener<TorchSemiNativeAd>() {
            public void onAdShow(TorchSemiNativeAd a) { events.add("show"); }
            public void onAdClick(TorchSemiNativeAd a) { events.add("click"); }
            public void onAdCreativeClick(TorchSemiNativeAd a) { events.add("creative"); }
        });
        ad.bindAdToView(root, new java.util.ArrayList<>(Collections.singletonList(title)));
        ad.bindMediaView(media);
        System.out.println("media children " + media.getChildCount() + " " + (media.getChildCount() > 0 ? media.getChildAt(0) : null));
        activity.setContentView(root);
        advanceUntil(() -> events.contains("show"), 10000);
        System.out.println("T shown " + (System.currentTimeMillis()-t0));
        Thread.sleep(500);
        for (StandInServer.Request r : server.requests("/")) System.out.println(r.path + "?" + r.query + " " + (r.path.startsWith("/report") ? r.text() : ""));
        server.clearRequests();
        title.performClick();
        advanceUntil(() -> events.contains("click"), 5000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started);
        Thread.sleep(500);
        for (StandInServer.Request r : server.requests("/")) System.out.println(r.path + "?" + r.query + " " + (r.path.startsWith("/report") ? r.text() : ""));
    }

    /** Moves the fake clock on so the visibility monitor's polls and the main looper's delayed tasks run. */
    static void advanceUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
