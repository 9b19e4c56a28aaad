/*
 * Keeps two package lists in one process-wide singleton. The downloaded packages are read lazily
 * from EventStore and reloaded by notifyPackagesChanged; the default packages are fetched from the
 * store API on the first keyboard show. Both lists are guarded by the instance lock and handed out
 * as copies. Each change is followed by an Observable notification on the main thread.
 * EventStore.init must have run before the first initialize or getPackages call, since both
 * dereference its instance.
 */
package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * The downloaded packages and the store's default packages. Observers hear every change, on the
 * main thread.
 */
public class EmojiManager extends Observable {
    private static final EmojiManager instance = new EmojiManager();

    private List<EmojiPackage> packages;
    private List<EmojiPackage> defaultPackages = new ArrayList<>();
    /**
     * Set before the request goes out, so repeated shows don't send duplicate requests. It is
     * cleared only when the request fails.
     */
    private boolean defaultPackagesRequested = false;

    public static EmojiManager getInstance() {
        return instance;
    }

    /**
     * Loads the downloaded packages from the database, once.
     */
    public synchronized void initialize() {
        if (packages == null) {
            packages = EventStore.getInstance().getPackages();
        }
    }

    /**
     * A new list each call, which callers may change.
     */
    public synchronized List<EmojiPackage> getPackages() {
        initialize();
        return new ArrayList<>(packages);
    }

    public synchronized List<EmojiPackage> getDefaultPackages() {
        return new ArrayList<>(defaultPackages);
    }

    /**
     * Reloads the downloaded packages after a download or a removal and tells the observers.
     */
    public void notifyPackagesChanged() {
        synchronized (this) {
            packages = EventStore.getInstance().getPackages();
        }
        // Observers are told on the main thread after the lock is released. setChanged is needed
        // first because Observable ignores notifyObservers otherwise.
        Scheduler.mainHandler.post(() -> {
            setChanged();
            notifyObservers();
        });
    }

    /**
     * The first time the keyboard shows, asks the store API for the default packages; a failed
     * request is asked again at the next show.
     */
    public synchronized void onKeyboardShown() {
        if (defaultPackagesRequested) {
            return;
        }
        defaultPackagesRequested = true;
        StoreRequest.get("/packages/default", new HashMap<String, String>(), EmojiPackage.LIST_PARSER,
                new DataCallback<List<EmojiPackage>>(TaskCallback.ExecType.UI) {
                    @Override
                    public void onSuccess(List<EmojiPackage> data, long requestTime) {
                        synchronized (EmojiManager.this) {
                            defaultPackages = data;
                        }
                        // Runs on the UI thread because of ExecType.UI. The new list replaces the
                        // old one wholesale, and observers are notified even when it is unchanged.
                        setChanged();
                        notifyObservers();
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        synchronized (EmojiManager.this) {
                            defaultPackagesRequested = false;
                        }
                    }
                });
    }
}
