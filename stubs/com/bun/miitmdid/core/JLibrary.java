// Stand-in for the MSA (Mobile Security Alliance) OAID library class com.bun.miitmdid.core.JLibrary, which no
// registry serves. InitEntry must run before MdidSdkHelper.InitSdk, as with the real library.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static volatile boolean entered;

    public static void InitEntry(Context context) {
        entered = true;
    }
}
