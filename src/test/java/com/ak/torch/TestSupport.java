package com.ak.torch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.stub.StandInServer;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the stand-in server, the SDK's start, loads, reports, network and installs, and waiting
 * for work that ends on the main thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Records a load's answer: the ads, or the failure's code and message; a reward video also its cached ad. */
    public static final class Loaded<T> implements TorchAdRewordLoaderListener<T> {
        public volatile T ads;
        public volatile T cached;
        public volatile int code;
        public volatile String msg;

        @Override
        public void onAdLoadSuccess(T ads) {
            this.ads = ads;
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onAdCached(T ad) {
            cached = ad;
        }

        public Loaded<T> await() {
            waitFor(() -> ads != null || code != 0, 15000);
            return this;
        }

        /** Waits for the ads; a failed load fails the test. */
        public T ads() {
            assertEquals(msg, 0, await().code);
            return ads;
        }
    }

    /** Records what a render splash tells its listener, in order, and when each event first came. */
    public static final class SplashEvents implements TorchAdViewLoaderListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final Map<String, Long> at = new ConcurrentHashMap<>();

        private void add(String event) {
            events.add(event);
            at.putIfAbsent(event, System.currentTimeMillis());
        }

        public void onAdLoadSuccess(String key) { add("loaded"); }
        public void onAdLoadFailed(int code, String msg) { add("failed " + code); }
        public void onAdShow() { add("show"); }
        public void onAdClick() { add("click"); }
        public void onAdClose() { add("close"); }
    }

    /** Starts the stand-in server and points every server URL of the SDK at it. */
    public static StandInServer startServer() throws Exception {
        return new StandInServer().start().pointGlobalConfig();
    }

    /** Starts the SDK as an app does, with the application context. */
    public static Application initSdk() {
        Application app = RuntimeEnvironment.getApplication();
        Core.getInstance().init(app);
        return app;
    }

    /** Loads the native ads of a space as an app does and waits for the answer. */
    public static Loaded<List<TorchNativeAd>> loadNative(String space) {
        Loaded<List<TorchNativeAd>> loaded = new Loaded<>();
        new NativeAdLoader(new TorchAdSpace(space), loaded).loadAds();
        return loaded.await();
    }

    /** Bodies of the reports the stand-in received that contain every part, e.g. "\"event\":10,". */
    public static List<String> reports(StandInServer server, String... parts) {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request r : server.requests("/report")) {
            if (Arrays.stream(parts).allMatch(r.text()::contains)) {
                found.add(r.text());
            }
        }
        return found;
    }

    /** Waits until the stand-in received such a report; returns all of them. */
    public static List<String> awaitReports(StandInServer server, String... parts) {
        waitFor(() -> !reports(server, parts).isEmpty(), 10000);
        return reports(server, parts);
    }

    /** Tracking calls the stand-in received whose query starts with the prefix, e.g. "ad=x-1&ev=10&". */
    public static long tracks(StandInServer server, String prefix) {
        return server.requests("/track").stream().filter(r -> r.query.startsWith(prefix)).count();
    }

    /** Makes the active network the given type and sends the connectivity broadcast. */
    public static void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs pkg with a launcher activity that also opens links of scheme. */
    public static void install(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme(scheme);
        pm.addIntentFilterForActivity(main, links);
    }

    /** The first view under root of the type (a TextView: with the text, unless null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
