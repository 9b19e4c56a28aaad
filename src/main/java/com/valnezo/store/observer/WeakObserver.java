/*
 * Wraps an Observer weakly and forwards updates while it is still reachable, so registering
 * through it does not keep the real observer alive.
 */
package com.valnezo.store.observer;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class WeakObserver implements Observer {
    private final WeakReference<Observer> observerRef;

    public WeakObserver(Observer observer) {
        observerRef = new WeakReference<>(observer);
    }

    @Override
    public void update(Observable observable, Object data) {
        Observer observer = observerRef.get();
        // Once the observer is collected, updates are dropped, but this wrapper itself stays
        // registered with the Observable.
        if (observer != null) {
            observer.update(observable, data);
        }
    }
}
