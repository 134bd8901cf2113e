package com.ak.torch.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ak.base.app.AppContext;
import com.ak.base.file.FileUtils;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.strategy.StrategyRefresher;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.oppo.mobad.api.MobAdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Issue 11, the rules under the partner SDKs: modules, start-up (code 102013) and the filters. */
@RunWith(RobolectricTestRunner.class)
public class PartnerStartUpTest {

    private static JSONArray space(int plId, String appKey, String plSpaceId) throws Exception {
        return new JSONArray().put(new JSONObject().put("pl_id", plId).put("appkey", appKey).put("pl_spaceid", plSpaceId));
    }

    @Test
    public void startUpStartsCachedPartnersAndFiltersDropThem() throws Exception {
        // A strategy cached by an earlier run names CSJ and OPPO; this device is not an OPPO.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
        AppContext.init(RuntimeEnvironment.getApplication());
        JSONObject cached = new JSONObject().put("time_out", 3000).put("finish_sign", 1).put("validity_period", 0)
                .put("spaces", space(9, "csjBoot", "c0").put(space(4, "oppoBoot", "o0").get(0)));
        FileUtils.writeFile(new File(PathConfig.getTcConFileFor("agBoot")), cached.toString());

        StandInServer server = TestSupport.startServer();
        TestSupport.initSdk();
        // Every module is registered with its type and its SDK class is there.
        assertEquals(Arrays.asList(1, 2, 6, 4, 9), ModuleManager.moduleTypeList);
        TestSupport.waitFor(() -> TTAdManager.getInstance() != null, 5000);
        assertNull(MobAdManager.getInstance().getAppId());

        // CSJ runs with the app id it was started with, whatever app key a later space names.
        server.setSpaces("agCsj", space(9, "csjLater", "c1"));
        assertEquals("code c1, app csjBoot", TestSupport.loadNative("agCsj").ads().get(0).getDescription());

        // A partner's own error fails the load.
        server.setSpaces("agNoApp", space(6, "", "g1"));
        TestSupport.Loaded<List<TorchNativeAd>> failed = TestSupport.loadNative("agNoApp");
        assertEquals(11040001, failed.code);
        assertTrue(failed.msg, failed.msg.contains("errorCode:4001"));

        // While the SDK's init state is not 0, CSJ spaces are dropped: the own network answers instead.
        GlobalConfig.initState = 1;
        server.setSpaces("agDrop", space(9, "csjBoot", "c2"));
        assertEquals("Drop ad 1", TestSupport.loadNative("agDrop").ads().get(0).getTitle());
        GlobalConfig.initState = 0;

        // On an OPPO device the start-up starts OPPO too.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        StrategyRefresher.refresh();
        TestSupport.waitFor(() -> "oppoBoot".equals(MobAdManager.getInstance().getAppId()), 5000);
    }
}
