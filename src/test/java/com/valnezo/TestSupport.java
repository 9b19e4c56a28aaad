/*
 * Shared setup for the Robolectric tests. server() starts one local server on first use and
 * applies its settings. initSdk() initialises the store and the user once, and on later calls
 * restarts the scheduler. await() polls a condition while advancing the paused main looper. The
 * server and the started flag are static, so they persist across test classes in one JVM, and
 * server() is synchronized so two callers cannot start two servers. Outcome turns what a callback
 * reported into a string that a test waits for.
 */
package com.valnezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.stub.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in server and the SDK, each started once per test JVM (the SDK's state is static),
 * and a wait that keeps the paused main looper running.
 */
public final class TestSupport {
    public static final String APP_ID = "demo-app";
    public static final String APP_SECRET = "demo-secret";
    public static final String USER_ID = "alice";

    private static StandInServer server;
    /**
     * Set by the first initSdk call; every later call takes the restart branch.
     */
    private static boolean sdkStarted;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            server.applySettings();
        }
        return server;
    }

    /**
     * ValnezoStore.initConfig and setUserInfo for the test user, as an app does; the store's init
     * runs ValnezoSdk.init, so the SDK starts once per JVM whichever test comes first.
     */
    public static StandInServer initSdk() throws Exception {
        StandInServer s = server();
        if (!sdkStarted) {
            ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), APP_ID, APP_SECRET);
            ValnezoStore.setUserInfo(USER_ID, "Alice", DTGender.FEMALE, "1 Main St",
                    "alice@example.com", "555-0100", null);
            sdkStarted = true;
        } else {
            // Robolectric empties the background queue after each test, and with it the
            // scheduler's chain of ticks and any task's posted end: start a new chain and
            // release the tasks.
            Scheduler.init(RuntimeEnvironment.getApplication());
            // values() covers every id, so a newly added ScheduleId is released as well.
            for (Scheduler.ScheduleId id : Scheduler.ScheduleId.values()) {
                Scheduler.cancel(id);
            }
        }
        return s;
    }

    /**
     * Waits up to 30 s for the condition. Meanwhile the main looper runs, and the clock that
     * delayed messages go by (the scheduler's ticks) moves a second per round; Robolectric sets it
     * back for each test while messages posted earlier keep their times.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit is measured on the real wall clock, because the looper's clock is moved
        // forward artificially.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 30 s");
            // Each round moves looper time one second, so a message delayed 5 s runs after about
            // five rounds, roughly 100 ms of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    /** What the app's callback heard: "ok", "true"/"false", or the failure code. */
    public static final class Outcome implements DTOutcomeListener, CollectionExistsCallback {
        /**
         * Volatile because the callback may run on a different thread from the one polling in
         * await.
         */
        volatile String result;

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onSuccess(boolean exists) {
            result = String.valueOf(exists);
        }

        @Override
        public void onFailure(int errorCode, String reason) {
            // Only the code is kept and the reason is dropped, so a test compares for example
            // "404".
            result = String.valueOf(errorCode);
        }

        public String await() throws InterruptedException {
            TestSupport.await(() -> result != null);
            return result;
        }
    }
}
