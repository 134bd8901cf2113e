package com.ak.torch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ak.stub.StandInServer;
import com.ak.torch.core.Core;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the stand-in server, the SDK's start, and waiting for work that ends on the main thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points every server URL of the SDK at it. */
    public static StandInServer startServer() throws Exception {
        return new StandInServer().start().pointGlobalConfig();
    }

    /** Starts the SDK as an app does, with the application context. */
    public static Application initSdk() {
        Application app = RuntimeEnvironment.getApplication();
        Core.getInstance().init(app);
        return app;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
