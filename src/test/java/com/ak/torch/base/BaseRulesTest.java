package com.ak.torch.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ak.base.app.AppContext;
import com.ak.torch.base.bean.TorchExt;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.config.PlatformFilter;
import com.ak.torch.base.config.VersionUtils;
import com.ak.torch.base.module.ModuleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules of the first commit's config and bean classes: versions, paths, TorchExt, platform filter. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void versionsAndCoreDir() {
        assertEquals("1.10", VersionUtils.compareVersions("1.9", "1.10"));
        assertEquals("-1", VersionUtils.compareVersions("1.2", "1.2.0"));
        assertEquals("1.2.1", VersionUtils.compareVersions("1.2", "1.2.1"));
        assertEquals("2.0.1", VersionUtils.compareVersions("2.0.1", "2"));
        assertEquals("-2", VersionUtils.compareVersions("1.a", "1.2"));

        // the SDK's 5.12 is above 1.11, so core files go to a directory named after the version
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        String base = app.getFilesDir().getAbsolutePath() + File.separator;
        assertEquals(base + "torch/core/5.12/", PathConfig.getCoreDir());
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/torch/reward/", PathConfig.getRewardDir());
    }

    @Test
    public void torchExtDefaultsRoundTripAndMarks() throws Exception {
        TorchExt empty = new TorchExt(new JSONObject());
        assertEquals(3, empty.getAdType());
        assertEquals(4, empty.getDisplayType());
        assertEquals("", empty.getReqId());

        TorchExt none = new TorchExt((JSONObject) null);
        assertNull(none.getAppKey());
        none.getJson().put("k", 1);
        assertFalse(none.getJson().has("k"));

        TorchExt made = new TorchExt("key", "ts1", "as1", "req1", 42L, 2, 5, 7, null);
        TorchExt read = new TorchExt(made.getJson());
        assertEquals(Arrays.asList("key", "ts1", "as1", "req1"),
                Arrays.asList(read.getAppKey(), read.getTorchSpaceId(), read.getAdSpaceId(), read.getReqId()));
        assertEquals(Arrays.asList(42L, 2L, 5L, 7L), Arrays.asList(read.getCreateTime(), (long) read.getIndex(),
                (long) read.getAdType(), (long) read.getDisplayType()));

        // markCached changes only the field; markDlSource also the caller's JSON
        JSONObject json = new JSONObject().put("reqid", "r");
        TorchExt ext = new TorchExt(json);
        ext.markCached();
        ext.markDlSource();
        assertEquals(1, ext.getCacheType());
        assertEquals(0, ext.getJson().optInt("cacheType"));
        assertEquals(1, json.getInt("dl_source_from"));
    }

    @Test
    public void platformsFollowModulesDeviceAndFirstResult() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ModuleManager.moduleTypeList = new ArrayList<>(Arrays.asList(1, 2, 4, 9));
        // kept in candidate order (9 before 2 for type 3); 4 is dropped on a device that is not OPPO
        assertEquals(Arrays.asList(1, 9, 2), PlatformFilter.getPlatforms(3));
        assertEquals(Arrays.asList(1, 2, 9), PlatformFilter.getPlatforms(6));
        assertEquals(Arrays.asList(1, 2), PlatformFilter.getPlatforms(5));

        // a type's first result is kept; types without a list of their own share one
        ModuleManager.moduleTypeList.add(6);
        assertEquals(Arrays.asList(1, 9, 2), PlatformFilter.getPlatforms(3));
        assertEquals(Arrays.asList(1, 2, 6, 9), PlatformFilter.getPlatforms(11));
        assertEquals(Arrays.asList(1, 2, 6, 9), PlatformFilter.getPlatforms(1));
        ModuleManager.moduleTypeList.remove(Integer.valueOf(9));
        assertSame(PlatformFilter.getPlatforms(1), PlatformFilter.getPlatforms(7));
    }
}
