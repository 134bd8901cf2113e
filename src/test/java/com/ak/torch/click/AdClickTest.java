package com.ak.torch.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.util.InnerActionUtil;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.download.AdDownloadManager;
import com.ak.torch.landingpage.LandingPageView;
import com.ak.torch.shell.landingpage.TorchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before the SDK so that the SDK's config already points at it when
        // init runs.
        server = TestSupport.startServer();
        app = TestSupport.initSdk();
    }

    /**
     * Takes the first ad of the space; a failed load fails the test inside ads().
     */
    static TorchNativeAd load(String spaceId) {
        return TestSupport.loadNative(spaceId).ads().get(0);
    }

    static void awaitEvent(StandInServer server, int event) {
        // The trailing comma keeps event 9 from matching a report of event 92.
        TestSupport.awaitReports(server, "\"event\":" + event + ",");
    }

    @Test
    public void clicksLandDeepLinkBrowseDialAndRedirect() throws Exception {
        // Counts leave-listener calls; the checks below expect 0 after the landing page, 1 after
        // the deep link and 2 after the browser.
        AtomicInteger left = new AtomicInteger();
        Core.setLeaveListener(left::incrementAndGet);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(host);
        Point down = new Point(10, 20);
        Point up = new Point(11, 21);

        // landing ad: the click opens TorchActivity on the ad's url; the page loads it; close finishes with a broadcast
        server.setAds("ag9001", new JSONObject().put("clktype", 0));
        load("ag9001").onAdClick(host, view, down, up);
        // getNextStartedActivity removes the intent, so each later check sees only what the next
        // click started.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(TorchActivity.class.getName(), page.getComponent().getClassName());
        String landing = page.getStringExtra("url");
        assertTrue(landing, landing.startsWith(server.url("/landing/ag9001")));
        TorchActivity activity = Robolectric.buildActivity(TorchActivity.class, page).setup().get();
        WebView web = TestSupport.find(activity.getWindow().getDecorView(), WebView.class, null);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());
        awaitEvent(server, 92);
        // A back key-up on the landing screen finishes it, and its close broadcast is the last one
        // sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent closed = sent.get(sent.size() - 1);
        assertEquals("torch.intent.action.INNER_CLOSED", closed.getAction());
        assertEquals(page.getStringExtra("key"), closed.getStringExtra("key_adbean"));
        assertEquals(0, left.get());

        // deep link to an installed app: that app starts, report 71, the user left
        String link = "standin://open/ag9002";
        // Registers a launcher activity for scheme standin, so the ad's link resolves to an
        // installed app.
        TestSupport.install("com.standin.target", "standin");
        server.setAds("ag9002", new JSONObject().put("deep_link", link));
        load("ag9002").onAdClick(host, view, down, up);
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        awaitEvent(server, 71);
        assertEquals(1, left.get());

        // deep link to an app that is not there: report 72 and the landing page
        server.setAds("ag9003", new JSONObject().put("deep_link", "absent://ag9003"));
        // No installed activity handles the absent scheme, so the click falls back to
        // TorchActivity.
        load("ag9003").onAdClick(host, view, down, up);
        assertEquals(TorchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        awaitEvent(server, 72);

        // open by extra: the browser gets the extra's path
        server.setAds("ag9004", new JSONObject().put("clktype", 2));
        load("ag9004").onAdClick(host, view, down, up);
        // The browser intent arrives asynchronously; peek waits without removing it, so the next
        // line can take it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/landing/ag9004-1"), browser.getDataString());
        assertEquals(2, left.get());

        // call ad: its component click dials the number
        server.setAds("ag9005", new JSONObject().put("component", "call").put("tel", "10086"));
        // A component click takes only the up point, not an activity or view.
        load("ag9005").onComClick(up);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // "203" ad: the click follows the redirect chain and lands on the url it ends at
        server.setAds("ag9006", new JSONObject().put("source_type", "203").put("redirects", 3));
        // With redirects set to 3, the test expects four requests under /redirect/ and a landing
        // URL ending in -1.
        load("ag9006").onAdClick(host, view, down, up);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent redirected = shadowOf(app).getNextStartedActivity();
        assertEquals(server.url("/landing/ag9006-1"), redirected.getStringExtra("url"));
        assertEquals(4, server.requests("/redirect/").size());
    }

    @Test
    public void deepLinkFallbacks() throws Exception {
        // Makes com.standin.a handle scheme standin, so the cases below can tell an installed
        // handler from a missing one.
        TestSupport.install("com.standin.a", "standin");
        // the link opens in another app than the ad's: reported, not opened
        ValueHolder h = IntentUtil.handleDeepLink("standin://x", "com.standin.other");
        // The handler belongs to a different package than the one passed in, so the expected
        // result is code 21 in mode SECOND with nothing started.
        assertEquals(21, h.code);
        assertEquals(ValueHolder.Mode.SECOND, h.mode);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(h.tag, IntentUtil.handleDeepLink("none://x", "com.standin.a").tag.contains("app had installed"));
        assertTrue(IntentUtil.handleDeepLink("none://x", null).tag.contains("no_app"));
        // An empty link and a malformed intent URI each give their own code without starting
        // anything.
        assertEquals(20, IntentUtil.handleDeepLink("", "com.standin.a").code);
        assertEquals(23, IntentUtil.handleDeepLink("intent:#Intent;Q.x=1;end", null).code);
        // a link whose selector names the SDK's own screen, which no link may open: not started
        assertEquals(22, IntentUtil.handleDeepLink("intent:#Intent;SEL;component=" + app.getPackageName() + "/"
                + TorchActivity.class.getName() + ";end", null).code);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void landingUrlsAreRoutedByScheme() throws Exception {
        // Null activity, view and points still start TorchActivity; its key extra then finds the
        // page's InnerActionUtil through Core.
        load("ag9201").onAdClick(null, null, null, null);
        String key = shadowOf(app).getNextStartedActivity().getStringExtra("key");
        InnerActionUtil page = Core.getInnerAction(key);
        page.loadUrl(server.url("/landing/ag9201-1"));
        awaitEvent(server, 92);
        // http and file URLs stay in the page. An unknown scheme also stays when the second
        // argument is true, but is taken over when it is false.
        assertFalse(page.shouldOverrideUrlLoading("https://example.org/a", false));
        assertFalse(page.shouldOverrideUrlLoading("file:///sdcard/a.html", false));
        assertFalse(page.shouldOverrideUrlLoading("none://x", true));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A tel URL is taken over and starts an activity carrying that data.
        assertTrue(page.shouldOverrideUrlLoading("tel:10010", false));
        assertEquals("tel:10010", shadowOf(app).getNextStartedActivity().getDataString());
        // The taken-over unknown scheme starts nothing; it only produces report 72.
        assertTrue(page.shouldOverrideUrlLoading("none://x", false));
        awaitEvent(server, 72);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A URL ending in .apk is taken over and leads to report 91.
        assertTrue(page.shouldOverrideUrlLoading(server.url("/file/ag9201.apk"), false));
        awaitEvent(server, 91);
    }

    @Test
    public void installedAppOpensOnceReportedAndToldOnce() throws Exception {
        AtomicInteger left = new AtomicInteger();
        Core.setLeaveListener(left::incrementAndGet);
        server.setAds("ag9301", new JSONObject().put("clktype", 1));
        // Installs the package this ad's click is expected to open.
        TestSupport.install("com.standin.appag93011", "standin");
        TorchNativeAd ad = load("ag9301");
        // The long form of onAdClick, with 2 as its third argument, opens the installed app.
        ad.onAdClick(null, null, 2, null, null, null);
        assertEquals("com.standin.appag93011", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        awaitEvent(server, 61);
        assertEquals(1, left.get());
        // a deep link told the departure already: the refresh after it does not tell it again
        AdDownloadManager.getInstance().notifyLaunched();
        AdDownloadManager.getInstance().refresh();
        assertEquals(2, left.get());
        // Runs work posted to the main looper before the second click, so it cannot mix with the
        // second open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the same ad opens the app again: the open is reported once, the second time as 65
        ad.onAdClick(null, null, 2, null, null, null);
        // The repeated open is reported under 65, and the leave count rises again.
        awaitEvent(server, 65);
        assertEquals(3, left.get());
    }

    @Test
    public void appTakesOverClicks() throws Exception {
        List<String> got = new ArrayList<>();
        // The passed listener records type, the extra's path and action; the expected entry is
        // type 1, the landing URL and a null action.
        load("ag9401").onAdClick(null, null, 1, (type, extra, action) -> got.add(type + " " + extra.optString("path") + " " + action), null, null);
        TestSupport.waitFor(() -> !got.isEmpty(), 3000);
        assertEquals("1 " + server.url("/landing/ag9401-1") + " null", got.get(0));
        // proxyUrlListener is a static field, so it is reset right after the click to keep other
        // tests from seeing it.
        GlobalConfig.proxyUrlListener = (adId, url) -> got.add(url);
        load("ag9402").onAdClick(null, null, null, null);
        GlobalConfig.proxyUrlListener = null;
        assertEquals(server.url("/landing/ag9402-1"), got.get(1));
        // With the app taking over both clicks, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void landingPageTakesANewIntentsUrlAndHandlesBackOnceOnKeyUp() throws Exception {
        load("ag9701").onAdClick(null, null, null, null);
        Intent page = shadowOf(app).getNextStartedActivity();
        var controller = Robolectric.buildActivity(TorchActivity.class, page).setup();
        View root = controller.get().getWindow().getDecorView();
        String other = server.url("/landing/other");
        // A new intent with another url replaces what the open page's WebView loads.
        controller.newIntent(new Intent(page).putExtra("url", other));
        assertEquals(other, shadowOf(TestSupport.find(root, WebView.class, null)).getLastLoadedUrl());
        LandingPageView view = TestSupport.find(root, LandingPageView.class, null);
        // A back key-down alone does not finish the page; only the key-up does.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(controller.get().isFinishing());
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void brokenRedirectChainStillLands() throws Exception {
        server.setAds("ag9501", new JSONObject().put("source_type", "203"));
        // Every /redirect request fails with 500, yet the click still lands, on a URL under
        // /redirect/.
        server.fail("/redirect", 500);
        load("ag9501").onAdClick(null, null, null, null);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith(server.url("/redirect/")));
    }

    @Test
    public void landingPageReportsWhatItsWebViewDoes() throws Exception {
        load("ag9601").onAdClick(null, null, null, null);
        Intent page = shadowOf(app).getNextStartedActivity();
        String url = page.getStringExtra("url"), next = server.url("/landing/next");
        var first = Robolectric.buildActivity(TorchActivity.class, page).setup();
        WebView web = TestSupport.find(first.get().getWindow().getDecorView(), WebView.class, null);
        View bar = (View) web.getParent();
        var client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // an image of the page fails: the page itself still loads and finishes
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        client.onReceivedHttpError(web, image, new WebResourceResponse("image/png", "UTF-8", 404, "Not Found", null, null));
        client.onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "image host down"; }
        });
        // The chrome client's progress shows up in the ProgressBar inside the WebView's parent.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, TestSupport.find(bar, ProgressBar.class, null).getProgress());
        client.onPageFinished(web, url);
        // An error after the page finished, followed by an in-page navigation that the client does
        // not take over.
        client.onReceivedError(web, -2, "late", url);
        assertFalse(client.shouldOverrideUrlLoading(web, next));
        client.onPageStarted(web, next, null);
        client.onPageFinished(web, next);
        // With two history entries, a back key-up goes back to url instead of finishing the
        // activity.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(next);
        first.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(url, web.getOriginalUrl());
        assertFalse(first.get().isFinishing());
        // The second child of the bar's LinearLayout moves forward again to next.
        TestSupport.find(bar, LinearLayout.class, null).getChildAt(1).performClick();
        assertEquals(next, web.getOriginalUrl());
        // Runs the first activity through its whole lifecycle before a second visit opens.
        first.pause().resume().pause().stop().destroy();
        // a second visit whose load fails: one error, and no finish after it
        web = TestSupport.find(Robolectric.buildActivity(TorchActivity.class, page).setup().get().getWindow().getDecorView(), WebView.class, null);
        client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "down", url);
        client.onPageFinished(web, url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Error");
        // Joins the report counts for each event with spaces, then appends the ad's own track
        // counts, in the order of want.
        Supplier<String> got = () -> IntStream.of(92, 93, 94, 130, 131, 132, 133, 134)
                .mapToObj(e -> "" + TestSupport.reports(server, "\"event\":" + e + ",").size()).collect(Collectors.joining(" "))
                + IntStream.of(92, 93, 94).mapToObj(e -> " " + TestSupport.tracks(server, "ad=ag9601-1&ev=" + e + "&")).collect(Collectors.joining());
        // reports 92 93 94 130 131 132 133 134, then the ad's own tracks 92 93 94
        String want = "2 1 1 3 1 2 1 1 2 1 1";
        try {
            // waitFor throws AssertionError on timeout; catching it and comparing again shows the
            // expected and actual strings in the failure.
            TestSupport.waitFor(() -> want.equals(got.get()), 5000);
        } catch (AssertionError e) {
            assertEquals(want, got.get());
        }
    }
}
