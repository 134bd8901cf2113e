/*
 * Reads the SDK's private preferences file; saveOaid stores the OAID under "device_oaid" with
 * apply, which writes to disk in the background.
 */
package com.ak.torch.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ak.base.app.AppContext;

/**
 * The SDK's shared preferences.
 */
public final class PrefsStore {
    private static final String NAME = "torch_sdk_prefs";

    public static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveOaid(String oaid) {
        getPreferences().edit().putString("device_oaid", oaid).apply();
    }
}
