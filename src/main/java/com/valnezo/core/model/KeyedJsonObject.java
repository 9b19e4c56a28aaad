/*
 * An object that exposes the key it is filed under, as AdSlotType does with its Event.
 */
package com.valnezo.core.model;

public interface KeyedJsonObject<K> {
    K getKey();
}
