package com.valnezo.store.visible.config;

/**
 * The configuration used when the app sets none.
 */
public class DTStoreDefaultCollectionManagerConfigProvider implements DTStoreCollectionManagerConfigProvider {
}
