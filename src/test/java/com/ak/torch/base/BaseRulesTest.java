package com.ak.torch.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ak.base.app.AppContext;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.config.PlatformFilter;
import com.ak.torch.base.config.VersionUtils;
import com.ak.torch.base.module.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules of the first commit's config classes: versions, paths, platform filter. */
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
