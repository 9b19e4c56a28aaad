/*
 * Delivers a single result to a callback: whichever of callSuccess or callFailure first wins the
 * atomic flag runs, and every later call to either is ignored. Success runs on the thread chosen
 * by ExecType, while failure always goes to the main thread.
 */
package com.valnezo.concurrent;

import com.valnezo.sdk.callback.Callback;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCallback implements Callback {
    public static enum ExecType {
        UI, Heavy, Current, Background;
        
        /**
         * Gives callers an array they can change without affecting one another.
         */
        public static ExecType[] copyValues() {
            return values().clone();
        }
    }

    private final ExecType mExecType;
    private AtomicBoolean mIsCalled = new AtomicBoolean(false);

    public TaskCallback(ExecType execType) {
        mExecType = execType;
    }

    public void callSuccess() {
        // Only the first caller flips the flag from false to true; a second callSuccess, or a
        // callFailure after this one, returns without doing anything.
        if (mIsCalled.compareAndSet(false, true)) {
            switch (mExecType) {
            case UI:
                Scheduler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Heavy:
                WorkerPool.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Background:
                Scheduler.backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            // Runs synchronously on the caller's thread, before callSuccess returns.
            case Current:
                onSuccess();
                break;
            }
        }
    }

    /**
     * Ignores ExecType: errorCode and reason are always posted unchanged to the main thread.
     */
    public void callFailure(final int errorCode, final String reason) {
        if (mIsCalled.compareAndSet(false, true)) {
            Scheduler.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(errorCode, reason);
                }
            });
        }
    }

    /**
     * This function is called on the thread chosen by the exec type.
     */
    protected abstract void onSuccess();
}
