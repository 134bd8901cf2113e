package com.ak.torch.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.ak.stub.StandInServer;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How an app uses the SDK: start it, load native ads for a space, show one and click it.
 * Android is Robolectric here, and the SDK's servers are the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {

    private List<TorchNativeAd> loadedAds;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start().pointGlobalConfig();
        // The stand-in's strategy gives the space three ads of the SDK's own network.
        server.setSpaces("ag_example", new JSONArray().put(new JSONObject().put("adcount", 3)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app's part: start the SDK once, then load ads for a space.
        Core.getInstance().init(activity.getApplication());
        NativeAdLoader loader = new NativeAdLoader(new TorchAdSpace("ag_example").addAdSize(640, 320), new TorchAdLoaderListener<List<TorchNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeAd> ads) {
                loadedAds = ads;
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                System.out.println("load failed: " + code + " " + msg);
            }
        });
        loader.loadAds();

        // Callbacks arrive on the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (loadedAds == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (loadedAds == null) {
            throw new AssertionError("no ads within 10 s");
        }
        for (TorchNativeAd ad : loadedAds) {
            System.out.println("ad: " + ad.getTitle() + " | click type " + ad.getActionType() + " | image " + ad.getContentImg());
        }

        // Show the first ad in the app's view, then click it.
        TorchNativeAd ad = loadedAds.get(0);
        View adView = new View(activity);
        activity.setContentView(adView);
        ad.onAdShowed(adView);
        ad.onAdClick(activity, adView, new Point(10, 10), new Point(12, 12));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("click opened: " + (started == null ? "nothing" : started.getComponent() + " " + started.getStringExtra("url")));
        System.out.println("reports received by the stand-in: " + server.requests("/report").size());
        server.stop();
    }
}
