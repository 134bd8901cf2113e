package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.ak.base.app.AppContext;
import com.ak.base.utils.CommonUtils;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.config.PrefsStore;
import com.ak.torch.base.module.BaseModule;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.base.oaid.OAIDUtil;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.core.task.update.CoreUpdateTask;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: starting the SDK. Only the job test calls Core.init, so it is always the first start of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class CoreInitTest {

    /** A module built for another core version. */
    public static final class OldGdtApiModule extends BaseModule {
        @Override
        public String onModuleVersion() {
            // Reported as the module's version; the test that swaps this class in relies on it not
            // matching the core it runs with.
            return "5.12.3139";
        }

        @Override
        public int getModuleType() {
            return 0x4;
        }
    }

    /**
     * Joins every captured log item as its numeric priority, a space and its message, one per
     * line, so that a check can search a single string and print the whole log when it fails.
     */
    private static String logs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.type).append(' ').append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void initTwiceWithDebugDump() throws Exception {
        StandInServer server = TestSupport.startServer();
        // Set before the start so that the cloud fetch made during init returns these values.
        server.setSwitch("pre_dl_list", "com.a,com.b");
        server.setSwitch("DEFAULTCORE", true);
        Application app = RuntimeEnvironment.getApplication();
        // A non-empty ANDROID_ID lets the OAID lookup produce an id; changing it before the second
        // start is what makes that start yield a different OAID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A static flag, so it is reset at the end of the test to keep it from reaching later
        // tests.
        GlobalConfig.sdkInitialized = true;

        TestSupport.initSdk();
        // Passing logs() as the message prints the full log if the registration line is missing.
        assertTrue(logs(), logs().contains("[TorchActivity is reg]true"));
        assertTrue(logs().contains("[TorchProvider Authorities]" + app.getPackageName() + ".torchadsdkprovider"));
        assertTrue(ModuleManager.moduleTypeList.contains(1) && ModuleManager.moduleTypeList.contains(2));
        assertTrue(ModuleManager.isPlakLoaded() && ModuleManager.isMiaoZhenLoaded());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("ak_channel"));
        SharedPreferences prefs = PrefsStore.getPreferences();
        // Only the length of the stored fingerprint is checked, not its content.
        assertEquals(32, prefs.getString("finger_print", "").length());
        String oaid = CommonUtils.getOaid();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, prefs.getString("device_oaid", null));

        // The switch fetch runs off the test thread, so the cache is polled for up to 10 s before
        // its values are read.
        TestSupport.waitFor(() -> "com.a,com.b".equals(CloudSwitchCache.getSwitchString("pre_dl_list", "")), 10000);
        assertTrue(CloudSwitchCache.getSwitchBoolean("DEFAULTCORE", false));
        assertTrue(prefs.getBoolean("default_core_switch", false));
        // The first recorded /cloud request is parsed as JSON; its apppkg field must be the host's
        // package name.
        JSONObject body = server.requests("/cloud").get(0).json();
        assertEquals(app.getPackageName(), body.getString("apppkg"));
        // the daily device and stats reports go out through the report pipeline
        TestSupport.awaitReports(server, "\"report\":\"device\"");
        TestSupport.awaitReports(server, "\"report\":\"stats\"");

        // the second start only redoes the context and the OAID
        List<Integer> modules = new ArrayList<>(ModuleManager.moduleTypeList);
        // Snapshots taken before the second start; equal lists and the same handler afterwards
        // show that the second start neither reloads modules nor installs a new crash handler.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        TestSupport.initSdk();
        assertNotEquals(oaid, CommonUtils.getOaid());
        assertEquals(CommonUtils.getOaid(), prefs.getString("device_oaid", null));
        assertEquals(modules, ModuleManager.moduleTypeList);
        assertSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        // Gives any stray background work time to send a second /cloud request before the count is
        // checked to be exactly 1.
        Thread.sleep(300);
        assertEquals(1, server.requests("/cloud").size());
        // No log item at ERROR priority or above may appear across both starts.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
        GlobalConfig.sdkInitialized = false;
        server.stop();
    }

    @Test
    public void moduleOfAnotherVersionIsSkippedAndTheRestLoad() throws Exception {
        // Reflection reaches the static array of module class names. Because the array is changed
        // in place, loadModules sees the swapped entry.
        Field field = Class.forName("com.ak.torch.base.module.ModuleRegistry").getDeclaredField("moduleClassNames");
        field.setAccessible(true);
        String[] names = (String[]) field.get(null);
        List<Integer> before = new ArrayList<>(ModuleManager.moduleTypeList);
        // Slot 1 is saved so the finally block can put it back.
        String gdtApi = names[1];
        names[1] = OldGdtApiModule.class.getName();
        try {
            // Cleared so that the assertion sees only the types added by this load.
            ModuleManager.moduleTypeList.clear();
            ModuleManager.loadModules();
            // The list must hold exactly these types in this order.
            assertEquals(java.util.Arrays.asList(1, 6, 4, 9), ModuleManager.moduleTypeList);
        } finally {
            names[1] = gdtApi;
            ModuleManager.moduleTypeList.clear();
            ModuleManager.moduleTypeList.addAll(before);
        }
    }

    @Test
    public void oaidFallsBackToTheSavedIdThenHuaweiThenEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the preferences store and the OAID utility a context without a full SDK start.
        AppContext.init(app);
        // no ANDROID_ID: the MSA library reports the device as not supported
        PrefsStore.saveOaid("saved-oaid");
        // With the library declining, initOAID falls back to the saved value.
        OAIDUtil.getInstance().initOAID();
        assertEquals("saved-oaid", CommonUtils.getOaid());

        // commit() writes synchronously, so the next initOAID already finds no saved value and
        // leaves the OAID as an empty string.
        PrefsStore.getPreferences().edit().remove("device_oaid").commit();
        OAIDUtil.getInstance().initOAID();
        assertEquals("", CommonUtils.getOaid());

        // The HUAWEI brand together with a bound identifier service opens the vendor path; the
        // stub service answers with a fixed OAID.
        ShadowBuild.setBrand("HUAWEI");
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.huawei.hwid", "OpenIdsService"), new OpenDeviceIdentifierService.Stub() {
                    @Override
                    public String getOaid() {
                        return "hw-oaid";
                    }

                    @Override
                    public boolean isOaidTrackLimited() {
                        return false;
                    }
                });
        OAIDUtil.getInstance().initOAID();
        // The vendor OAID arrives after the asynchronous service binding, so it is polled; once it
        // arrives it is also stored under device_oaid.
        TestSupport.waitFor(() -> "hw-oaid".equals(CommonUtils.getOaid()), 5000);
        assertEquals("hw-oaid", PrefsStore.getPreferences().getString("device_oaid", null));
    }

    @Test
    public void failedSwitchFetchKeepsTheLastSwitchesAndIsReported() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        StandInServer server = TestSupport.startServer();
        server.setSwitch("template", "t1");
        // The first run fetches t1 into the switch cache.
        CoreUpdateTask.start();
        TestSupport.waitFor(() -> "t1".equals(CloudSwitchCache.getSwitchString("template", "")), 10000);

        // the task ran today: forget that, so it runs again now
        assertTrue(new File(PathConfig.getSingleDir(), "core_update").delete());
        // From now on /cloud answers 503, while the switch on the server changes to t2.
        server.fail("/cloud", 503);
        server.setSwitch("template", "t2");
        CoreUpdateTask.start();
        // Waits for a report carrying this error code.
        TestSupport.awaitReports(server, "\"code\":10010503");
        // The failed fetch leaves the cached switch at t1 instead of t2.
        assertEquals("t1", CloudSwitchCache.getSwitchString("template", ""));
        server.stop();
    }
}
