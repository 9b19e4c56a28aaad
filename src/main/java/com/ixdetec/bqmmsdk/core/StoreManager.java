/*
 * Holds process-wide SDK state behind a lazily created singleton: the application context, app id,
 * data source, options, listener, and weak references to the current keyboard and edit view. init
 * stores the context and app id and broadcasts a package-change notice through
 * LocalBroadcastManager when the emoji cache reports a different app id. It then prepares the
 * emoji cache, event store and caches, and starts a background sweep of expired web gifs. Call
 * setup or init before anything that uses the context, because the broadcast, the file deletes and
 * getContext all read it and it is null until then. Keyboard refresh, the emoji detail screen and
 * emoji fetching are handed to other classes.
 */
package com.ixdetec.bqmmsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.baseframe.utils.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.core.cache.CacheInitializer;
import com.ixdetec.bqmmsdk.emoji.DefaultActionHandler;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.emoji.EmojiFetcher;
import com.ixdetec.bqmmsdk.emoji.source.SdkDataSource;
import com.ixdetec.bqmmsdk.emoji.source.SdkOptions;
import com.ixdetec.bqmmsdk.emoji.source.UnicodeEmojiSet;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoreManager {
    private Context context;
    private String appId;
    private SdkDataSource dataSource;
    private SdkOptions options;

    /**
     * Weak references keep this static singleton from holding views, and the activities behind
     * them, in memory; get() may return null once they are collected, so every reader checks for
     * null.
     */
    private WeakReference<DTStoreKeyboard> keyboardRef;
    private WeakReference<DTStoreEditView> editViewRef;
    private EmojiListener listener;
    private ActionHandler actionHandler;
    /**
     * Assigned once, by the first getInstance call, and never cleared.
     */
    private static StoreManager instance;
    /**
     * getEmojis returns this same map rather than a copy, so callers that change it change the
     * manager's state.
     */
    private Map<String, Emoji> emojis = new HashMap<>();
    /**
     * Private and never assigned anywhere in this class, so isEnabled always returns true.
     */
    private Boolean enabled = true;
    private LocalBroadcastManager broadcastManager;

    /* Shared thread pool, created together with the singleton */
    private static ExecutorService executor;

    /**
     * synchronized so that two threads making the first call cannot create two instances or two
     * pools; the shared executor is a fixed pool of 10 threads created in the same step.
     */
    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
            executor = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Passes an empty string as the fourth argument, which init does not read; appSecret is also
     * not read there.
     */
    public void setup(Context context, String appId, String appSecret) {
        init(context, appId, appSecret, "");
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context, String appId, String appSecret, String x) {
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // retained by the singleton.
        this.context = context.getApplicationContext();
        this.appId = appId;
        // The broadcast is sent only when the cache reports that the app id differs from the one
        // it held before, and it is sent before the components are initialised.
        if (EmojiCache.getInstance().checkAppIdChanged(appId)) {
            sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload");
        }
        initComponents(this.context);
    }

    /**
     * EventStore.init must run before clearWebGifs, because the sweep's thread calls
     * EventStore.getInstance(). Passing false means only expired web gifs are removed at startup.
     */
    private void initComponents(Context context) {
        EmojiCache.getInstance().prepare();
        EventStore.init(context);
        CacheInitializer.init(context);
        // Stores an 8 dp corner radius as pixels in a static field, so the value depends on the
        // display density of the device at init time.
        ResourceConfig.cornerRadius = DisplayUtil.dpToPx(8.0f);
        EmojiCache.getInstance().refresh();
        clearWebGifs(false);
    }

    private void sendPackageChangeBroadcast(String action) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The action and the extra key are both "notification_package"; receivers read the action
        // to run from the "packagechange_action" extra.
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", action);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Re-initialises the keyboard only if it is still alive. Whether or not it is, the method also
     * installs a DefaultActionHandler the first time, when no handler is set.
     */
    public void refreshKeyboard() {
        DTStoreKeyboard keyboard = keyboardRef != null ? keyboardRef.get() : null;
        if (keyboard != null) {
            initKeyboard(keyboard);
        }
        if (actionHandler == null) {
            actionHandler = new DefaultActionHandler();
        }
    }

    private void initKeyboard(DTStoreKeyboard keyboard) {
        keyboard.initKeyboard();
    }

    /**
     * The emoji code reaches the detail activity in the "Emoji_Detail_Code" extra. The context
     * passed here, not the stored application context, starts the activity.
     */
    public void openEmojiDetail(Context context, String emojiCode) {
        Intent intent = new Intent(context, DTStoreEmojiDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("Emoji_Detail_Code", emojiCode);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    public void fetchEmojis(List<String> emojiCodes, EmojiCallback callback) {
        EmojiFetcher.fetch(emojiCodes, callback);
    }

    /**
     * Removes web sticker gifs from the emoji cache and deletes their cached image and frame files,
     * on a background thread.
     */
    public void clearWebGifs(final boolean all) {
        // Runs on a new plain thread, not on the shared executor, so it does not count against the
        // pool's 10 threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<WebGifInfo> webGifInfoList;
                    if (all) {
                        webGifInfoList = EventStore.getInstance().getAllWebGifs();
                    } else {
                        webGifInfoList = EventStore.getInstance().getExpiredWebGifs();
                    }
                    List<String> mainList = new ArrayList<String>();
                    List<String> thumbList = new ArrayList<String>();
                    // Sorts gif guids by package: only the main and thumb sticker packages are
                    // removed from the emoji cache. Entries of any other package skip that step
                    // but still have their files deleted in the next loop.
                    for (int i = 0; i < webGifInfoList.size(); i++) {
                        WebGifInfo webGifInfo = webGifInfoList.get(i);
                        if (webGifInfo.getPackageGuid().equals("websticker_main_package")) {
                            mainList.add(webGifInfo.getGifGuid());
                        } else if (webGifInfo.getPackageGuid().equals("websticker_thumb_package")) {
                            thumbList.add(webGifInfo.getGifGuid());
                        }
                    }
                    // removeEmojis is skipped when a package has no gifs to remove.
                    if (mainList != null && mainList.size() > 0) {
                        EmojiCache.getInstance().removeEmojis("websticker_main_package", mainList);
                    }
                    if (thumbList != null && thumbList.size() > 0) {
                        EmojiCache.getInstance().removeEmojis("websticker_thumb_package", thumbList);
                    }

                    // For package "websticker_main_package", gif guid "abc" and a frame count of
                    // 2, this deletes "mmemoji_cache/websticker_main_package/IMAGE_abcgif", then
                    // "bqmm_gif/websticker_main_package/abc0.png" and "abc1.png".
                    for (int i = 0; i < webGifInfoList.size(); i++) {
                        WebGifInfo webGifInfo = webGifInfoList.get(i);
                        String gifCache = "mmemoji_cache";
                        String bqmmGif = "bqmm_gif";
                        String packageGuid = webGifInfo.getPackageGuid();
                        String gifGuid = webGifInfo.getGifGuid();
                        String gifName = "IMAGE_" + gifGuid + "gif";
                        FileUtil.deleteFile(context, gifCache + File.separator + packageGuid + File.separator + gifName);
                        for (int j = 0; j < webGifInfo.getGifFrameCount(); j++) {
                            FileUtil.deleteFile(context, bqmmGif + File.separator + packageGuid + File.separator + gifGuid + j + ".png");
                        }
                    }
                } catch (Exception e) {
                    // An exception at any point, such as a null package guid, ends the whole
                    // sweep; gifs after that one are left in place, and the error is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public DTStoreKeyboard getKeyboard() {
        return keyboardRef != null ? keyboardRef.get() : null;
    }

    public void setKeyboard(DTStoreKeyboard keyboard) {
        if (keyboard != null) {
            keyboardRef = new WeakReference<DTStoreKeyboard>(keyboard);
        } else {
            keyboardRef = null;
        }
    }

    public DTStoreEditView getEditView() {
        return editViewRef != null ? editViewRef.get() : null;
    }

    public void setEditView(DTStoreEditView editView) {
        if (editView != null) {
            editViewRef = new WeakReference<DTStoreEditView>(editView);
        } else {
            editViewRef = null;
        }
    }

    public EmojiListener getListener() {
        return listener;
    }

    public void setListener(EmojiListener listener) {
        this.listener = listener;
    }

    public SdkDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(SdkDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SdkOptions getOptions() {
        return options;
    }

    public void setOptions(SdkOptions options) {
        this.options = options;
    }

    /**
     * True once the app has given both the unicode emoji set and a drawable provider for it.
     */
    public boolean useUnicodeEmoji() {
        return dataSource != null && UnicodeEmojiSet.getUnicodes().length > 0;
    }

    public Map<String, Emoji> getEmojis() {
        return emojis;
    }

    public String getAppId() {
        return appId;
    }

    public Boolean isEnabled() {
        return enabled;
    }

}
