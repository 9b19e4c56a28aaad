/*
 * Supplies a value of type T on demand and takes no arguments.
 */
package com.valnezo.core.data.json;

public interface FallbackSupplier<T> {
    T get();
}
