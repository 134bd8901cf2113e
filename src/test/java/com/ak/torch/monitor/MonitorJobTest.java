/*
 * Drives the monitor bridge codes through AdFactory.invoke against a local StandInServer, then
 * checks that each of the four tracking urls was fetched by GET and that the bridge logged nothing
 * at error level.
 */
package com.ak.torch.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;

import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.core.factory.AdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

/** Issue 12: third-party monitoring through bridge codes 106001-106004. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobTest {

    @Test
    public void displayVideoAndClickMonitorsReachTheirUrls() throws Exception {
        StandInServer server = TestSupport.startServer();
        View view = new View(TestSupport.initSdk());
        AdFactory factory = AdFactory.getInstance();

        // Each url carries its own mz value, so the requests can be matched to their calls later
        // regardless of the order they arrive in.
        assertEquals(true, factory.invoke(106001, server.url("/track?mz=show"), view));
        Object first = factory.invoke(106002, server.url("/track?mz=video1"), view, 1);
        Object second = factory.invoke(106002, server.url("/track?mz=video2"), view, 1);
        // Each 106002 call returns a Long id, and two calls return different ids; that id is what
        // 106003 takes.
        assertTrue(first instanceof Long);
        assertNotEquals(first, second);
        assertNull(factory.invoke(106003, first));
        assertNull(factory.invoke(106004, server.url("/track?mz=click")));

        Set<String> sent = new HashSet<>();
        // Blocks up to 10000 ms for four /track requests; the mz values go into a set, so a
        // repeated or missing request makes the set differ from the expected four.
        for (StandInServer.Request r : server.await("/track", 4, 10000)) {
            assertEquals("GET", r.method);
            sent.add(r.param("mz"));
        }
        assertEquals(Set.of("show", "video1", "video2", "click"), sent);
        // the bridge reports every failed call (a wrong argument, a missing monitor) as an error
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passes only for entries below Log.ERROR (verbose to warn), with the log message
            // shown as the failure text.
            assertTrue(item.msg, item.type < Log.ERROR);
        }
        server.stop();
    }
}
