package com.ixdetec.bqmmsdk.core;

/**
 * Handles the keyboard's actions; StoreManager installs the default one.
 */
public interface ActionHandler {
}
