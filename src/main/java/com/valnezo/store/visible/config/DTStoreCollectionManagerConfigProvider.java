package com.valnezo.store.visible.config;

/**
 * Configures the collection manager's UI; ValnezoStore.setCollectionManagerConfigProvider sets it.
 */
public interface DTStoreCollectionManagerConfigProvider {
}
