/*
 * Drives download ads end to end: a click that downloads, notifies and installs; a repeated click;
 * the install broadcast and the click that then opens the app; pause and resume of a semi-native
 * ad; and a 404 failure followed by a retry from its notification. The steps run in one test
 * because later ones depend on the state left by earlier ones, such as finished tasks and posted
 * notifications. Small static helpers read a task's status from AdCacheManager and the title of
 * the latest notification from Robolectric's shadow NotificationManager; DownloadRulesTest reuses
 * them.
 */
package com.ak.torch.download;

import static com.ak.torch.TestSupport.reports;
import static com.ak.torch.TestSupport.tracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ak.a.model.DownloadTaskInfo;
import com.ak.download.AdCacheManager;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.semi.SemiNativeAdLoaderImpl;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 13: a download ad's app is downloaded with notifications, installed, then opened; a 404 fails. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * Returns -1 when no task row exists for the URL, otherwise the stored status code.
     */
    static int status(String url) {
        DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(url);
        return info == null ? -1 : info.getStatus();
    }

    static TorchNativeAd nativeAd(String space) {
        // Loads the space and takes its first ad; the space must serve at least one.
        return TestSupport.loadNative(space).ads().get(0);
    }

    /** The last notification posted, null when none. */
    static Notification last(Application app) {
        // Takes the final entry of the shadow's notification list, or null when the list is empty.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static String title(Application app) {
        // Calls last() twice and yields null when no notification has been posted.
        return last(app) == null ? null : last(app).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void downloadNotifyInstallOpenAndFail() throws Exception {
        StandInServer server = TestSupport.startServer();
        Application app = TestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(host);
        // Fixed touch-down and touch-up points that are passed with every click.
        Point down = new Point(10, 20), up = new Point(11, 21);

        // a click on a download ad fetches the APK into the APK folder; the task row ends finished (3)
        server.setAds("dl1", new JSONObject().put("clktype", 1));
        TorchNativeAd ad = nativeAd("dl1");
        String url = server.url("/file/dl1-1.apk");
        // 0 before any click; the same ad reports 3 once its download finishes.
        assertEquals(0, ad.getAPPStatus());
        ad.onAdClick(host, view, down, up);
        // The start of the install activity is the signal that the download finished.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertEquals(3, ad.getAPPStatus());
        assertEquals(PathConfig.getApkDir(), AdCacheManager.getInstance().getTaskInfo(url).getFilePath());
        // progress shown, then (after the 200 ms timer) completion
        assertEquals("应用App dl1-1正在下载...", title(app));
        // Moves the main looper on by 300 ms, past the 200 ms timer, so that the completion
        // notification is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("应用App dl1-1下载完成", title(app));
        // the install Intent carries a content URI the provider opens
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority followed by the absolute path inside the APK folder.
        assertTrue(install.getDataString().startsWith("content://com.ak.torch.torchadsdkprovider" + PathConfig.getApkDir()));
        // not closed: closing a ParcelFileDescriptor needs --add-opens java.base/java.io on Java 17
        InputStream in = app.getContentResolver().openInputStream(install.getData());
        // The bytes read through the provider must have the same MD5 as the file the server sent.
        assertEquals(StandInServer.md5(StandInServer.file("dl1-1.apk")), StandInServer.md5(in.readAllBytes()));
        // tracks() counts the recorded tracking requests that contain the given query.
        TestSupport.waitFor(() -> tracks(server, "ad=dl1-1&ev=dl_begin") > 0 && tracks(server, "ad=dl1-1&ev=dl_done") > 0, 3000);
        // a click on the finished task installs again without a second download
        ad.onAdClick(host, view, down, up);
        TestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity() != null, 5000);
        // A single recorded request for the file shows that the second click reused the finished
        // download.
        assertEquals(1, server.requests("/file/dl1-1.apk").size());

        // the app gets installed: the broadcast marks the task installed (6) and the next click opens it (61/65)
        String pkg = "com.standin.appdl11";
        TestSupport.install(pkg, "standin");
        // Cleared so that the install track can be counted from zero.
        server.clearRequests();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        TestSupport.waitFor(() -> status(url) == 6, 5000);
        TestSupport.waitFor(() -> tracks(server, "ad=dl1-1&ev=install") == 1, 3000);
        // The click overload with the extra arguments; the started activity's package shows that
        // the click opened the installed app.
        ad.onAdClick(host, view, 2, null, down, up);
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Either event 61 or event 65 satisfies the check.
        TestSupport.waitFor(() -> reports(server, "\"event\":61,").size() + reports(server, "\"event\":65,").size() > 0, 3000);

        // a semi-native download ad: its listener hears start, pause, resume, progress and completion
        server.setAds("dl2", new JSONObject().put("clktype", 1));
        // A 1500 ms delay keeps the download running long enough to pause it.
        server.delay("/file/dl2-1.apk", 1500);
        TestSupport.Loaded<List<TorchSemiNativeAd>> loaded = new TestSupport.Loaded<>();
        new SemiNativeAdLoaderImpl(host, loaded, new TorchAdSpace("dl2")).loadAds();
        TorchSemiNativeAd semi = loaded.ads().get(0);
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of each listener method with "onDownload" removed, so
        // onDownloadStart becomes "Start"; every call returns null.
        semi.setDownloadListener((TorchDownloadListener<TorchSemiNativeAd>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TorchDownloadListener.class}, (p, m, a) -> heard.add(m.getName().replace("onDownload", "")) ? null : null));
        TorchNativeRootView root = new TorchNativeRootView(host);
        TextView button = new TextView(host);
        root.addView(button);
        // The button is bound as the clickable view, so performClick starts the download.
        semi.bindAdToView(root, new ArrayList<>(Collections.singletonList(button)));
        button.performClick();
        TestSupport.waitFor(() -> heard.contains("Start"), 5000);
        assertEquals(1, semi.getAPPStatus());
        // Each call toggles the download: this one pauses it (status 2) and the next one resumes
        // it.
        semi.changeDownloadStatus();
        TestSupport.waitFor(() -> heard.contains("Paused"), 5000);
        assertEquals(2, semi.getAPPStatus());
        // The delay is removed so that the resumed download finishes quickly.
        server.delay("/file/dl2-1.apk", 0);
        semi.changeDownloadStatus();
        TestSupport.waitFor(() -> heard.contains("Completed"), 5000);
        // Only the first four events are compared, because progress can be reported several times
        // before completion.
        assertEquals("[Start, Paused, Continued, Progress]", heard.subList(0, 4).toString());
        assertEquals(3, status(server.url("/file/dl2-1.apk")));

        // a URL answering 404 ends failed (4) with the failure notification
        server.setAds("dl3", new JSONObject().put("clktype", 1));
        // The file answers 404, so the task must end in status 4.
        server.fail("/file/dl3-1.apk", 404);
        TorchNativeAd bad = nativeAd("dl3");
        bad.onAdClick(host, view, down, up);
        TestSupport.waitFor(() -> status(server.url("/file/dl3-1.apk")) == 4, 5000);
        TestSupport.waitFor(() -> "应用App dl3-1下载失败".equals(title(app)), 2000);
        // a click on the failure notification downloads again
        server.fail("/file/dl3-1.apk", 0);
        app.sendBroadcast(shadowOf(last(app).contentIntent).getSavedIntent());
        TestSupport.waitFor(() -> status(server.url("/file/dl3-1.apk")) == 3, 5000);
    }
}
