/*
 * Runs periodic jobs keyed by ScheduleId on one background HandlerThread, keeping each job's
 * last-run time in an AlarmScheduler store. init creates that store and starts a tick that
 * re-posts itself every 6 seconds and runs each entry whose interval has passed since its last
 * run. schedule, scheduleDelayed, refresh and cancel all post their work to the same handler, so
 * every shown access to the pending map happens on that one thread. refresh writes the completion
 * time both in memory and to the store, so a new entry's interval counts from its last stored run.
 */
package com.valnezo.concurrent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.valnezo.util.AlarmScheduler;
import com.valnezo.util.AlarmScheduler.AlarmKey;

import java.util.HashMap;

public class Scheduler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final HandlerThread backgroundThread = new HandlerThread("dt_background_thread",
            Process.THREAD_PRIORITY_BACKGROUND);
    public static final Handler backgroundHandler;

    private static final HashMap<ScheduleId, ScheduledTask> pending = new HashMap<>();

    private static AlarmScheduler alarms;

    static {
        // The thread must be started before getLooper, which otherwise returns null.
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public static void init(Context context) {
        // alarms is only assigned here, so entries created by schedule or scheduleDelayed need
        // init to have run first.
        alarms = new AlarmScheduler("valnezo.api.plus.SCHEDULE", context);
        scheduleTick();
    }
    
    public enum ScheduleId implements AlarmKey {
        STORE_EVENT_UPLOAD("e_emc"), EVENT_UPLOAD("s_emc"), WHITELIST_SYNC("e_enn"),
             CONFIG_FETCHING("C_pfp"), AD_CONFIG_FETCHING("C_sna");
        
        private final String key;

        private ScheduleId(String key) {
            this.key = key;
        }
        
        @Override
        public String getKey() {
            return key;
        }
    }

    /**
     * Key under which an id's last-run time is stored; prefixing the id's key keeps it apart from
     * the id's own key in the same store.
     */
    private static class ScheduleKey implements AlarmKey {
        private final String value;

        private ScheduleKey(ScheduleId id) {
            value = "suc-" + id.key;
        }

        @Override
        public String getKey() {
            return value;
        }
    }

    /**
     * running blocks further runs while set; lastRun is in epoch milliseconds, and interval is
     * measured from it.
     */
    private static class ScheduledTask {
        private Runnable task;
        private long interval;
        private boolean running = false;
        private long lastRun;

        private ScheduledTask(Runnable task, long interval, long beginTime) {
            this.task = task;
            this.interval = interval;
            lastRun = beginTime;
        }
    }

    /**
     * An existing entry only gets its runnable replaced, keeping its interval and last run. A new
     * entry gets a 2-hour interval (2 * 3600 * 1000 = 7,200,000 ms) and the stored last run, 0 if
     * none, which makes it due at the next tick.
     */
    public static void schedule(final ScheduleId scheduleId, final Runnable task) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pending.containsKey(scheduleId)) {
                    ScheduledTask existing = pending.get(scheduleId);
                    if (existing != null) {
                        existing.task = task;
                        return;
                    }
                }
                long lastRun = alarms.getLong(new ScheduleKey(scheduleId),
                        0L);
                pending.put(scheduleId, new ScheduledTask(task, 2 * 3600 * 1000, lastRun));
            }
        });
    }

    /**
     * Creates a runnable-less entry when none exists, so calling this before or after schedule
     * ends with the same runnable and this interval.
     */
    public static void scheduleDelayed(final ScheduleId scheduleId, final long interval) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pending.containsKey(scheduleId)) {
                    ScheduledTask existing = pending.get(scheduleId);
                    if (existing != null) {
                        existing.interval = interval;
                        return;
                    }
                }
                long lastRun = alarms.getLong(new ScheduleKey(scheduleId),
                        0L);
                pending.put(scheduleId, new ScheduledTask(null, interval, lastRun));
            }
        });
    }

    /**
     * Only an existing entry is updated; for an unknown id nothing is stored.
     */
    public static void refresh(final ScheduleId scheduleId) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ScheduledTask task = pending.get(scheduleId);
                if (task != null) {
                    long time = System.currentTimeMillis();
                    task.lastRun = time;
                    alarms.putLong(new ScheduleKey(scheduleId), time);
                }
            }
        });
    }

    /**
     * Clears the flag set by runDueTasks, so the task can run again once its interval has passed
     * since lastRun.
     */
    public static void cancel(final ScheduleId scheduleId) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ScheduledTask task = pending.get(scheduleId);
                if (task != null) {
                    task.running = false;
                }
            }
        });
    }

    /**
     * A task that runs stays marked running until cancel is called, so it runs once per cancel. A
     * task that is due but not yet refreshed runs again after the next cancel. Exceptions are
     * caught per task, so one failure neither skips the rest nor stops the tick. Entries without a
     * runnable are skipped.
     */
    private static void runDueTasks() {
        long current = System.currentTimeMillis();
        for (ScheduledTask task : pending.values()) {
            Log.e("schedule", "" + task.task + "," + task.interval);
            if (!task.running) {
                if (current - task.lastRun >= task.interval) {
                    if (task.task != null) {
                        task.running = true;
                        try {
                            task.task.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        scheduleTick();
    }

    /**
     * 100 * 60 = 6000 ms between ticks.
     */
    private static void scheduleTick() {
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 100 * 60);
    }
    
    static void tick() {
        runDueTasks();
    }
}
