package com.ak.torch.splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchT6Test {
    @Test
    public void icon() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("PKG " + app.getPackageName());
        try {
            System.out.println("ICON " + app.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (Throwable t) { System.out.println("ICONERR " + t); }
        com.ak.torch.core.loader.splash.SplashDefaultView v = null;
        com.ak.base.app.AppContext.class.getName();
        com.ak.torch.TestSupport.initSdk();
        v = new com.ak.torch.core.loader.splash.SplashDefaultView(app, "x", "y");
        System.out.println("KIDS " + v.getChildCount());
    }
}
