package com.ak.torch.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.Core;
import com.ak.torch.core.logupload.LogCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/**
 * A report reaches the report server; while the server is down it lands in the log cache, and
 * the re-upload task sends it once the network is Wi-Fi again. The SDK's clock (TimeUtils) is
 * instrumented so that the 30 minutes a cached report must wait can pass at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ak.base.utils.TimeUtils")
public class ReportJobTest {
    private static final String LOG = "\"report\":\"log\"";

    @Test
    public void failedReportIsCachedAndResentOnWifi() throws Exception {
        StandInServer server = TestSupport.startServer();
        Application app = TestSupport.initSdk();

        Core.invokeLog("job", "first");
        assertEquals(1, TestSupport.awaitReports(server, LOG, "first").size());

        server.fail("/report", 503);
        // a corrupt entry ahead of it in the cache is dropped and does not hold it back
        LogCache.getInstance().add("corrupt%entry");
        Core.invokeLog("job", "second");
        File cache = new File(app.getExternalFilesDir(null), "torch/logcache");
        TestSupport.waitFor(() -> cachedLines(cache) > 1, 5000);
        String failedBody = TestSupport.awaitReports(server, LOG, "second").get(0);

        // first poll, 30 s after start: the entry is younger than 30 minutes and stays
        File pollRecord = new File(app.getFilesDir(), "torch/single/log_reupload_task");
        TestSupport.waitFor(pollRecord::exists, 40000);
        Thread.sleep(500);
        assertTrue(cachedLines(cache) > 0);
        server.fail("/report", 0);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        TestSupport.connect(ConnectivityManager.TYPE_MOBILE);
        Thread.sleep(1000);
        assertEquals(1, TestSupport.reports(server, LOG, "second").size());
        assertTrue(cachedLines(cache) > 0);

        TestSupport.connect(ConnectivityManager.TYPE_WIFI);
        TestSupport.waitFor(() -> TestSupport.reports(server, LOG, "second").size() == 2, 10000);
        assertEquals(failedBody, TestSupport.reports(server, LOG, "second").get(1));
        TestSupport.waitFor(() -> cachedLines(cache) == 0, 5000);
        server.stop();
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
