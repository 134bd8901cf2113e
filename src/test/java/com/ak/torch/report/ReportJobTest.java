package com.ak.torch.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A report reaches the report server; while the server is down it lands in the log cache, and
 * the re-upload task sends it once the network is Wi-Fi again. The SDK's clock (TimeUtils) is
 * instrumented so that the 30 minutes a cached report must wait can pass at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ak.base.utils.TimeUtils")
public class ReportJobTest {

    @Test
    public void failedReportIsCachedAndResentOnWifi() throws Exception {
        StandInServer server = TestSupport.startServer();
        Application app = TestSupport.initSdk();

        Core.invokeLog("job", "first");
        assertEquals(1, logReports(server, "first", 1).size());

        server.fail("/report", 503);
        Core.invokeLog("job", "second");
        File cache = new File(app.getExternalFilesDir(null), "torch/logcache");
        TestSupport.waitFor(() -> cachedLines(cache) > 0, 5000);
        String failedBody = logReports(server, "second", 1).get(0).text();

        // first poll, 30 s after start: the entry is younger than 30 minutes and stays
        File pollRecord = new File(app.getFilesDir(), "torch/single/log_reupload_task");
        TestSupport.waitFor(pollRecord::exists, 40000);
        Thread.sleep(500);
        assertTrue(cachedLines(cache) > 0);
        server.fail("/report", 0);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        connect(app, ConnectivityManager.TYPE_MOBILE);
        Thread.sleep(1000);
        assertEquals(1, logReports(server, "second", 1).size());
        assertTrue(cachedLines(cache) > 0);

        connect(app, ConnectivityManager.TYPE_WIFI);
        List<StandInServer.Request> sent = logReports(server, "second", 2);
        assertEquals(2, sent.size());
        assertEquals(failedBody, sent.get(1).text());
        TestSupport.waitFor(() -> cachedLines(cache) == 0, 5000);
        server.stop();
    }

    /** Makes the active network the given type and sends the connectivity broadcast. */
    private static void connect(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "log" reports carrying text that the server received, after waiting for count of them. */
    private static List<StandInServer.Request> logReports(StandInServer server, String text, int count)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<StandInServer.Request> found = new ArrayList<>();
        do {
            found.clear();
            for (StandInServer.Request r : server.requests("/report")) {
                if (r.text().contains("\"report\":\"log\"") && r.text().contains(text)) {
                    found.add(r);
                }
            }
        } while (found.size() < count && System.currentTimeMillis() < end && sleep());
        return found;
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    private static int cachedLines(File root) {
        int lines = 0;
        File[] days = root.listFiles();
        for (File day : days == null ? new File[0] : days) {
            for (File file : day.listFiles()) {
                lines += com.ak.base.file.FileUtils.readString(file).split("\n").length;
            }
        }
        return lines;
    }
}
