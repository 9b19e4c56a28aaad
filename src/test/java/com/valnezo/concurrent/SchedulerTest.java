/*
 * Drives the CONFIG_FETCHING entry of Scheduler one tick at a time on its background handler, to
 * show when a scheduled task runs. It runs once when first due and not on the next tick. It runs
 * again after cancel, not after refresh followed by cancel, and again once it is rescheduled with
 * a delay of 0.
 */
package com.valnezo.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    /** Lets the background thread handle what was posted, then runs one tick there. */
    private static void tick() throws Exception {
        // Posting the tick as a FutureTask and blocking on get means everything posted earlier,
        // and this tick, have run on the background thread before the counter is read.
        FutureTask<Void> task = new FutureTask<>(Scheduler::tick, null);
        Scheduler.backgroundHandler.post(task);
        task.get();
    }

    @Test
    public void dueTaskRunsOnceUntilCancelledAndWaitsItsIntervalAfterRefresh() throws Exception {
        Scheduler.init(RuntimeEnvironment.getApplication());
        AtomicInteger runs = new AtomicInteger();
        Scheduler.schedule(Scheduler.ScheduleId.CONFIG_FETCHING, runs::incrementAndGet);
        tick();
        assertEquals(1, runs.get());
        // The interval has not passed yet, so a second tick leaves the count at 1.
        tick();
        assertEquals(1, runs.get());

        Scheduler.cancel(Scheduler.ScheduleId.CONFIG_FETCHING);
        tick();
        assertEquals(2, runs.get());

        // Refresh restarts the entry's interval, so the cancel and tick that follow leave the
        // count at 2 here, unlike the earlier cancel.
        Scheduler.refresh(Scheduler.ScheduleId.CONFIG_FETCHING);
        Scheduler.cancel(Scheduler.ScheduleId.CONFIG_FETCHING);
        tick();
        assertEquals(2, runs.get());

        // A shorter interval makes it due again.
        Scheduler.scheduleDelayed(Scheduler.ScheduleId.CONFIG_FETCHING, 0);
        tick();
        assertEquals(3, runs.get());
    }
}
