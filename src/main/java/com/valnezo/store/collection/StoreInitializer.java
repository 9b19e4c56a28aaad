package com.valnezo.store.collection;

import android.content.Context;

import com.ixdetec.bqmmsdk.core.EventStore;

/**
 * Opens the store's database, which the event tracker set up next uses.
 */
public class StoreInitializer {
    public static void init(Context context) {
        EventStore.init(context);
    }
}
