package com.ak.base.utils;

import android.content.res.Resources;

import com.ak.base.app.AppContext;

/**
 * Display metrics of the app, or of the system before AppContext is set.
 */
public final class ScreenUtils {

    public static float getDensity() {
        return resources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    /**
     * Configuration.orientation: 1 portrait, 2 landscape.
     */
    public static int getOrientation() {
        return resources().getConfiguration().orientation;
    }

    public static int getScreenOrientation() {
        return getOrientation();
    }

    private static Resources resources() {
        return AppContext.getContext() == null ? Resources.getSystem() : AppContext.getContext().getResources();
    }
}
