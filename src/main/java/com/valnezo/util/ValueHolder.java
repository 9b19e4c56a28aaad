/*
 * Holds one reference, set at construction and never changed, readable only by subclasses and the
 * package.
 */
package com.valnezo.util;

public class ValueHolder<T> {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    protected T getValue() {
        return value;
    }
}
