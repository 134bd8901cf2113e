package com.ak.android.appIntegration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test double of the host app's installer that HookInstallUtil reflects; off until a test switches it on. */
public final class HookInstaller {
    public static volatile boolean on;
    public static final List<String> installed = new CopyOnWriteArrayList<>();

    static boolean isHookInstall() {
        return on;
    }

    static void install(String... paths) {
        installed.add(paths[0]);
    }
}
