/*
 * Keeps one process-wide controller that wires the store SDK together in init and then sends
 * collection, sync and event-tracking work onto a background looper. The static job methods wrap
 * each job in a Runnable sent as a ROUTER message, so jobs run one at a time in the order they
 * were sent. Before every message, handleMessage prepares EventTracker and makes sure a
 * CollectionManager exists. A RESET message clears the send listener and drops the manager, so the
 * next message builds a fresh one. Keyboard and edit view attachment run on the caller's thread,
 * share one InputBinder per Activity, and refresh the keyboard once both views are present.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.event.EventUploader;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.common.ViewListener;
import com.valnezo.sdk.listener.ImageSelectListener;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.ImageViewConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.collection.CollectionManager;
import com.valnezo.store.collection.DisplayConfig;
import com.valnezo.store.collection.StoreInitializer;
import com.valnezo.store.input.binder.InputBinder;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.valnezo.store.widget.InputBinding;
import com.ixdetec.bqmmsdk.core.EmojiListener;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.core.event.EventTracker;
import com.ixdetec.bqmmsdk.ui.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;

/**
 * Sets up the store SDK and runs collection and event requests on a background handler.
 */
public class StoreController implements Handler.Callback {
    /**
     * The only instance created here; every static method reads and writes its fields.
     */
    private static final StoreController instance = new StoreController();
    /**
     * Null until init reaches its last step, so getStoreSdk returns null before then.
     */
    private static SignedApiClient storeSdk;

    /**
     * Replaced through StoreFacade.setCollectionConfigProvider, which puts a new default in place
     * of null.
     */
    static DTStoreCollectionManagerConfigProvider collectionConfigProvider = new DTStoreDefaultCollectionManagerConfigProvider();
    /**
     * Bound to the looper of Scheduler.backgroundHandler, so handleMessage and every queued
     * Runnable run on that thread, one after another in send order.
     */
    private final Handler handler = new Handler(Scheduler.backgroundHandler.getLooper(), this);


    /**
     * Both flags are set by the attach methods and reset does not clear them, so once both views
     * have attached, every later attach refreshes the keyboard.
     */
    private boolean editViewAttached = false;
    private boolean keyboardAttached = false;

    /**
     * Set by init from the context StoreFacade passes, which is the application context.
     */
    private Context appContext;
    private DTStoreSendMessageListener sendMessageListener;
    private CollectionManager collectionManager;

    /**
     * Forwards images picked in the SDK to the current send listener; init registers it with
     * ValnezoSdk.
     */
    private final ImageSelectListener imageListener = new ImageSelectListener() {
        @Override
        public void onImageSelected(DTImage image) {
            // Reading the field once into a local keeps the null check and the call on the same
            // object, even if reset clears the field on the background thread in between.
            DTStoreSendMessageListener listener = sendMessageListener;
            if (listener != null) {
                listener.onSendDTImage(image);
            }
        }
    };

    /**
     * Registered with StoreManager in init; wraps the code and URL into a DTStoreSticker for the
     * send listener.
     */
    private final EmojiListener stickerListener = new EmojiListener() {
        @Override
        public void onEmojiSelected(String emoji_code, String emoji_url) {
            DTStoreSendMessageListener listener = instance.sendMessageListener;
            if (listener != null) {
                listener.onSendSticker(new DTStoreSticker(emoji_code, emoji_url));
            }
        }
    };

    /**
     * Must run before the other methods here, since it fills appContext and storeSdk, which later
     * calls read without checks. StoreManager takes its key and secret from ValnezoSdkCore rather
     * than from the parameters.
     */
    static void init(Context appContext, String appKey, String appSecret) {
        instance.appContext = appContext;
        StoreInitializer.init(appContext);

        DisplayConfig.init(appContext);

        ValnezoSdk.init(appContext, appKey, appSecret);

        // init event tracker
        EventTracker.instance.setTarget(new EventUploader.UploadTarget(appKey, appSecret));

        // Each getter reads DisplayConfig at call time, so image views get its current width,
        // height and radius rather than a copy taken here.
        DTImageView.setConfigProvider(new ImageViewConfigProvider() {
            @Override
            public int getDefaultWidth() {
                return DisplayConfig.getInstance().width;
            }

            @Override
            public int getDefaultHeight() {
                return DisplayConfig.getInstance().height;
            }

            @Override
            public int getDefaultRadius() {
                return DisplayConfig.getInstance().radius;
            }
        });

        ValnezoSdk.setTitleBarConfigProvider(new TitleBarConfigProvider() {
            @Override
            public int getBackgroundColor() {
                return ResourceHelper.getColor("bqmm_titlebar_bg", 0xff2e2e2e);
            }

            @Override
            public int getTextColor() {
                return ResourceHelper.getColor("bqmm_titletext_tc", Color.WHITE);
            }

            @Override
            public int getHeight() {
                // The dimension, with 55 passed as its default, is converted to pixels against
                // appContext; the text size below works the same way with 19.
                return  (int) DisplayUtils.toPixels(appContext, ResourceHelper.getDimension("bqmm_titlebar_height", 55));
            }

            @Override
            public int getTextSize() {
                return (int) DisplayUtils.toPixels(appContext, ResourceHelper.getDimension("bqmm_title_text_size", 19));
            }
        });

        // init sticker store manager
        StoreManager.getInstance().setup(appContext, ValnezoSdkCore.appKey, ValnezoSdkCore.appSecret);
        StoreManager.getInstance().setListener(instance.stickerListener);

        // map image listener
        ValnezoSdk.setImageListener(instance.imageListener);

        // Built last, wrapping the API client held by ValnezoSdkCore.
        storeSdk = new SignedApiClient(ValnezoSdkCore.getApiClient());
    }

    static Context getAppContext() {
        return instance.appContext;
    }

    public static DTStoreCollectionManagerConfigProvider getCollectionConfigProvider() {
        return collectionConfigProvider;
    }

    public static SignedApiClient getStoreSdk() {
        return storeSdk;
    }

    /**
     * Set on the caller's thread and cleared by reset on the background thread; both pick
     * listeners above read it each time a pick is made.
     */
    static void setSendMessageListener(DTStoreSendMessageListener sendMessageListener) {
        instance.sendMessageListener = sendMessageListener;
    }

    /**
     * Starts the current user's data: the collection sync and the promotion config.
     */
    static void onStart() {
        // handleMessage creates the manager just before this Runnable, so requestSync never sees
        // null here.
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                instance.collectionManager.requestSync();
                PromotionApi.fetchPromotionConfig(ValnezoSdkCore.getApiClient());
            }
        }).sendToTarget();
    }

    /**
     * The reset runs on the background thread after any messages already queued.
     */
    static void requestReset() {
        instance.handler.obtainMessage(HandlerWhat.RESET).sendToTarget();
    }

    /**
     * The keyboard's context must be an Activity, because it is cast to one to find that screen's
     * view listener.
     */
    static void attachKeyboard(DTStoreKeyboard keyboard) {
        StoreManager.getInstance().setKeyboard(keyboard);
        instance.keyboardAttached = true;
        Activity activity = (Activity) keyboard.getContext();
        ViewListener candidate = ValnezoSdkCore.findViewListener(activity);
        InputBinder binder = null;
        // With no listener yet for this Activity, an InputBinder is created and registered, so an
        // edit view attached later finds the same one. If a listener of another type is found,
        // binder stays null and the keyboard is not bound.
        if (candidate == null) {
            binder = new InputBinder(activity);
            ValnezoSdkCore.addViewListener(binder);
        } else {
            if (candidate instanceof InputBinder) {
                binder = (InputBinder) candidate;
            }
        }

        if (binder != null) {
            binder.bindKeyboard(keyboard);
            InputBinding.bind(keyboard, binder);
        }

        // Refreshes only if the edit view has also been attached.
        refreshKeyboardIfReady();
    }

    /**
     * Mirrors attachKeyboard for the edit view, with the same Activity-context requirement and
     * binder lookup; whichever of the two attaches second triggers the keyboard refresh.
     */
    static void attachEditView(DTStoreEditView editView) {
        StoreManager.getInstance().setEditView(editView);
        instance.editViewAttached = true;
        // bind to binder
        Activity activity = (Activity) editView.getContext();
        ViewListener candidate = ValnezoSdkCore.findViewListener(activity);
        InputBinder binder = null;
        if (candidate == null) {
            binder = new InputBinder(activity);
            ValnezoSdkCore.addViewListener(binder);
        } else {
            if (candidate instanceof InputBinder) {
                binder = (InputBinder) candidate;
            }
        }

        if (binder != null) {
            binder.bindEditView(editView);
            InputBinding.bind(editView, binder);
        }

        refreshKeyboardIfReady();
    }

    private static void refreshKeyboardIfReady() {
        if (instance.editViewAttached && instance.keyboardAttached) {
            StoreManager.getInstance().refreshKeyboard();
        }
    }

    /**
     * Runs on the background handler. handleMessage creates collectionManager before running the
     * runnable, so it is never null here, even after a reset.
     */
    static void checkCollectionExists(final CollectionManager.MediaType mediaType, final String mediaId, final CollectionExistsCallback callback) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                instance.collectionManager.isCollected(mediaType, mediaId, callback);
            }
        }).sendToTarget();
    }

    /**
     * Only queues the call and returns at once; CollectionManager reports the outcome through
     * callback.
     */
    static void addToCollection(final CollectionManager.MediaType mediaType, final String mediaId, final DTOutcomeListener callback) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                instance.collectionManager.addToCollection(mediaType, mediaId, callback);
            }
        }).sendToTarget();
    }

    static void removeFromCollection(final CollectionManager.MediaType mediaType, final String mediaId, final DTOutcomeListener callback) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                // CollectionManager removes a list of (type, id) pairs, so the single item is
                // wrapped in a one-element list.
                ArrayList<Pair<CollectionManager.MediaType, String>> list = new ArrayList<Pair<CollectionManager.MediaType, String>>(1);
                list.add(new Pair<CollectionManager.MediaType, String>(mediaType, mediaId));
                instance.collectionManager.removeFromCollection(list, callback);
            }
        }).sendToTarget();
    }

    /**
     * The four report methods queue the tracker call on the background thread, where handleMessage
     * has just called EventTracker.instance.initialize with appContext.
     */
    public static void reportAction(final String action) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                EventTracker.trackEvent(action);
            }
        }).sendToTarget();
    }

    public static void reportEvent(final String key, final BQMMEventParam param) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                EventTracker.trackCountEvent(key, param);
            }
        }).sendToTarget();
    }

    public static void reportPageViewEnd(final String pageName) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                EventTracker.trackPageViewEnd(pageName);
            }
        }).sendToTarget();
    }

    public static void reportPageViewStart(final String pageName) {
        instance.handler.obtainMessage(HandlerWhat.ROUTER, new Runnable() {
            @Override
            public void run() {
                EventTracker.trackPageViewStart(pageName);
            }
        }).sendToTarget();
    }

    /**
     * Creates the store lazily on the caller's thread. handleMessage does the same on the
     * background thread, so either may create it first; both hold the class lock, so only one is
     * made.
     */
    public static synchronized CollectionManager getCollectionManager() {
        if (instance.collectionManager == null) {
            instance.collectionManager = new CollectionManager(instance.appContext);
        }
        return instance.collectionManager;
    }

    /**
     * Only RESET calls this, on the background thread. Nulling collectionManager makes the next message
     * build a new CollectionManager.
     */
    private void reset() {
        // Runs between queued messages, so no Runnable sees a half-finished reset; pick events
        // then find no send listener until setSendMessageListener is called again.
        ValnezoSdk.clearState();
        sendMessageListener = null;
        // dispose store
        collectionManager = null;
    }


    /**
     * Message codes handled by handleMessage.
     */
    static class HandlerWhat {
        /**
         * What codes for messages sent to handler; a ROUTER message must carry a Runnable in obj.
         */
        static final int RESET = 201;
        static final int ROUTER = 202;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Runs before every message, so the tracker calls inside Runnables always come after this
        // initialization.
        EventTracker.instance.initialize(this.appContext);
        synchronized (StoreController.class) {
            if (this.collectionManager == null) {
                this.collectionManager = new CollectionManager(this.appContext);
            }
        }
        switch (msg.what) {
            case HandlerWhat.RESET:
                reset();
                break;
            case HandlerWhat.ROUTER:
                // The Runnable runs to completion before the next queued message is handled.
                Runnable runnable = (Runnable) msg.obj;
                runnable.run();
                break;
        }
        // Returning true marks the message as handled, including any what code not listed above,
        // which is otherwise ignored.
        return true;
    }

}
