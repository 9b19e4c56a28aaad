/*
 * Forwards the store's package-level entry points to StoreController with two adjustments: init
 * hands over the application context, and a null collection config provider is replaced with the
 * default.
 */
package com.valnezo.store;

import android.content.Context;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.store.collection.CollectionManager;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

public class StoreFacade {

    /**
     * Passing getApplicationContext keeps the long-lived controller from holding an Activity when
     * one is given as appContext.
     */
    static void init(Context appContext, String appKey, String appSecret) {
        StoreController.init(appContext.getApplicationContext(), appKey, appSecret);
    }

    /**
     * Goes straight to ValnezoSdk; StoreController is not involved.
     */
    static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        ValnezoSdk.setGifKeyboardConfigProvider(provider);
    }

    /**
     * Null puts a fresh default provider in place, so this path never leaves the field read by
     * getCollectionConfigProvider null.
     */
    static void setCollectionConfigProvider(DTStoreCollectionManagerConfigProvider provider) {
        if (provider != null) {
            StoreController.collectionConfigProvider = provider;
        } else {
            StoreController.collectionConfigProvider = new DTStoreDefaultCollectionManagerConfigProvider();
        }
    }

    static void setSendMessageListener(DTStoreSendMessageListener sendMessageListener) {
        StoreController.setSendMessageListener(sendMessageListener);
    }

    static void onStart() {
        StoreController.onStart();
    }

    static void requestReset() {
        StoreController.requestReset();
    }

    static void attachKeyboard(DTStoreKeyboard keyboard) {
        StoreController.attachKeyboard(keyboard);
    }

    static void attachEditView(DTStoreEditView editView) {
        StoreController.attachEditView(editView);
    }

    static void checkCollectionExists(CollectionManager.MediaType type, String mediaId, CollectionExistsCallback callback) {
        StoreController.checkCollectionExists(type, mediaId, callback);
    }

    static void addToCollection(final CollectionManager.MediaType type, final String mediaId, final DTOutcomeListener callback) {
        StoreController.addToCollection(type, mediaId, callback);
    }

    static void removeFromCollection(CollectionManager.MediaType type, String mediaId, DTOutcomeListener callback) {
        StoreController.removeFromCollection(type, mediaId, callback);
    }

}
