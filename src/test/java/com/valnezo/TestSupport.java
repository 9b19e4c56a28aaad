package com.valnezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.stub.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in once per JVM and initialises the SDK against it once.
 */
public final class TestSupport {
    private static StandInServer server;
    private static boolean sdkStarted;

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.applySettings();
        }
        return server;
    }

    /** The SDK, initialised once with the stand-in's test app and a user. */
    public static synchronized StandInServer initSdk() {
        server();
        if (!sdkStarted) {
            ValnezoSdk.init(RuntimeEnvironment.getApplication(), "test-app", "test-secret");
            ValnezoSdk.setUserInfo("user-1", "Tester", null, null, null, null, null);
            sdkStarted = true;
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
