/*
 * Runs an optional hook installer found by reflection, so its class only needs to exist at
 * runtime. installHook calls the static isHookInstall and returns false when it reports false;
 * otherwise it invokes the static install(String[]) with the keys on AsyncExecutor and returns
 * true without waiting. A missing installer class gives false silently, and other failures are
 * logged at debug level.
 */
package com.ak.torch.base.util;

import com.ak.base.log.ErrorLogger;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.concurrent.task.NamedTask;

import java.lang.reflect.Method;

public final class HookInstallUtil {

    public static boolean installHook(final String... key) {
        try {
            Class<?> clsHookInstaller = Class.forName("com.ak.android.appIntegration.HookInstaller");
            Method hookCheckMethod = clsHookInstaller.getDeclaredMethod("isHookInstall");
            hookCheckMethod.setAccessible(true);
            boolean hooked = (Boolean) hookCheckMethod.invoke(null);
            if (!hooked) {
                return false;
            }

            final Method hookMethod = clsHookInstaller.getDeclaredMethod("install", String[].class);

            AsyncExecutor.execute(new NamedTask("isHookInstall", 99) {
                @Override
                public final Object call() {
                    try {
                        hookMethod.setAccessible(true);
                        // The (Object) cast passes the array as the single String[] argument
                        // instead of spreading it as varargs.
                        hookMethod.invoke(null, (Object) key);
                    } catch (Throwable e) {
                        ErrorLogger.debug(e);
                    }
                    return null;
                }
            });
            ErrorLogger.info("key: " + key[0] + "install hooked");
            return true;
        } catch (Throwable e) {
            if (!(e instanceof ClassNotFoundException)) {
                ErrorLogger.debug(e);
            }
        }
        return false;
    }
}
