package com.ak.torch.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.loader.splash.CountdownSkipView;
import com.ak.torch.core.loader.splash.RenderSplashViewAdLoaderImpl;
import com.ak.torch.core.view.TorchCustomUI;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Render splash: the SDK draws the splash into the app's Activity. */
@RunWith(RobolectricTestRunner.class)
public class RenderSplashJobTest {

    static final class Recorder implements TorchAdViewLoaderListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final ConcurrentHashMap<String, Long> at = new ConcurrentHashMap<>();

        void add(String event) {
            events.add(event);
            at.putIfAbsent(event, System.currentTimeMillis());
        }

        public void onAdLoadSuccess(String key) { add("loaded"); }
        public void onAdLoadFailed(int code, String msg) { add("failed " + code); }
        public void onAdShow() { add("show"); }
        public void onAdClick() { add("click"); }
        public void onAdClose() { add("close"); }
    }

    private StandInServer server;
    private ViewGroup container;

    /** Renders a splash into a container of the Activity, or, with none, over its content. */
    private Recorder render(String space, JSONObject ads, boolean inContainer) throws Exception {
        server = TestSupport.startServer();
        server.setAds(space, ads);
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host's package manager has no icon for the app until one is given
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(Color.RED));
        container = new FrameLayout(activity);
        activity.setContentView(container);
        Recorder rec = new Recorder();
        new RenderSplashViewAdLoaderImpl(activity, new TorchAdSpace(space), rec)
                .setTitle("My App").setDesc("welcome").setAdViewGroup(inContainer ? container : null).loadAds();
        if (!inContainer) {
            container = activity.findViewById(android.R.id.content);
        }
        TestSupport.waitFor(() -> rec.events.size() > 1 || rec.events.toString().contains("failed"), 10000);
        return rec;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        T found = type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))
                ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    @Test
    public void renderSplashShowsCountsDownAndCloses() throws Exception {
        Recorder rec = render("render1", new JSONObject(), true);
        assertEquals(List.of("loaded", "show"), rec.events);
        assertEquals(1, container.getChildCount());
        TestSupport.waitFor(() -> server.requests("/track").stream().anyMatch(r -> "10".equals(r.param("ev"))), 5000);

        // the skip control counts the seconds down from 5, then the splash closes by itself
        View skip = find(container, CountdownSkipView.class, null);
        TestSupport.waitFor(() -> find(skip, TextView.class, "跳过\n3s") != null, 5000);
        TestSupport.waitFor(() -> rec.events.contains("close"), 8000);
        long shownFor = rec.at.get("close") - rec.at.get("show");
        assertTrue(shownFor >= 4500 && shownFor < 7000);
        assertEquals(List.of("loaded", "show", "close"), rec.events);
    }

    @Test
    public void downloadClickAsksFirstThenSkipClosesEarlyOnce() throws Exception {
        List<TorchCustomUI.TorchAdDialog> dialogs = new CopyOnWriteArrayList<>();
        Core.getInstance().setCustomUI(dialog -> dialogs.add(dialog));
        // ad style 122 of size 720x360 takes the template layout, headed by the app's name; without
        // a container the splash covers the content, the app's title and description below it
        Recorder rec = render("render2", new JSONObject().put("ad_style", 122).put("clktype", 1), false);
        assertEquals(2, container.getChildCount());
        for (String text : List.of("App render2-1", "My App", "welcome")) {
            assertTrue(text, find(container, TextView.class, text) != null);
        }

        container.getChildAt(1).performClick();
        TestSupport.waitFor(() -> !dialogs.isEmpty(), 5000);
        assertTrue(dialogs.get(0).getMessage().contains("render2 ad 1"));
        assertFalse(rec.events.contains("click"));
        dialogs.get(0).getDialogListener().onDialogYes();
        TestSupport.waitFor(() -> rec.events.contains("click"), 5000);
        TestSupport.waitFor(() -> server.requests("/track").stream().anyMatch(r -> "21".equals(r.param("ev"))), 5000);

        find(container, CountdownSkipView.class, null).performClick();
        TestSupport.waitFor(() -> rec.events.contains("close"), 1000);
        assertTrue(rec.at.get("close") - rec.at.get("show") < 4500);
        // the countdown is stopped: no second close
        long end = rec.at.get("show") + 6500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end, 8000);
        assertEquals(List.of("loaded", "show", "click", "close"), rec.events);
    }

    @Test
    public void adWithoutImageOrVideoFails11040004() throws Exception {
        Recorder rec = render("render3", new JSONObject().put("material", new JSONObject().put("title", "text only")), true);
        assertEquals(List.of("failed 11040004"), rec.events);
        assertEquals(0, container.getChildCount());
    }
}
