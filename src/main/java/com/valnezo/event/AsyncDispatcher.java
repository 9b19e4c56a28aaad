/*
 * Base for dispatchers that hand each posted event to the subclass's dispatch on Scheduler's
 * background handler. The target field holds the destination that subclasses send to.
 */
package com.valnezo.event;

import android.content.Context;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.util.AlarmScheduler;

public abstract class AsyncDispatcher<E, K> {

    private AlarmScheduler storage;
    public K target;

    public void initialize(Context context) {
        // Repeated calls keep the first AlarmScheduler instance.
        if (storage == null) {
            storage = new AlarmScheduler(context);
        }
    }

    public void setTarget(K target) {
        this.target = target;
    }

    /**
     * post returns at once. Events posted from any thread reach dispatch one at a time, in the
     * order the handler receives them.
     */
    public void post(final E event) {
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    public abstract void dispatch(Object object);

    protected abstract int queueSize();
}
