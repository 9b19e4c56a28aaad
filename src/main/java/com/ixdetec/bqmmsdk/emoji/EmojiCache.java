/*
 * A singleton map from package guid to emoji guid to Emoji mirrors the emojis table. refresh
 * rebuilds it from EventStore after downloads and removals, and findByCode searches it; all map
 * access is synchronized on the instance. The other methods read and write a private
 * SharedPreferences file through StoreManager's context, which must already be set.
 */
package com.ixdetec.bqmmsdk.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.download.DownloadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored emojis held in memory by package, and the small values the store keeps across
 * restarts: the app id and the last store version seen.
 */
public class EmojiCache {
    private static final EmojiCache instance = new EmojiCache();

    /**
     * Package guid to its emojis, keyed by emoji guid.
     */
    private final Map<String, Map<String, Emoji>> packages = new HashMap<>();

    public static EmojiCache getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return StoreManager.getInstance().getContext().getSharedPreferences("valnezo.store.cache", Context.MODE_PRIVATE);
    }

    /**
     * Stores the app id and tells whether it differs from the one stored before (or none was).
     */
    public boolean checkAppIdChanged(String appId) {
        // Reads before writing, so the result compares against the old value. The first call
        // returns true because previous is null, unless appId is null too.
        String previous = preferences().getString("app_id", null);
        // apply writes to disk asynchronously, while the in-memory preferences already hold the
        // new value.
        preferences().edit().putString("app_id", appId).apply();
        return !TextUtils.equals(previous, appId);
    }

    public synchronized void prepare() {
        // Empties the map without reloading it, so findByCode returns null until refresh runs.
        packages.clear();
    }

    /**
     * Loads every stored emoji into memory.
     */
    public synchronized void refresh() {
        // Rebuilt from scratch, so emojis deleted from the database disappear here too. If an
        // emoji guid appears twice in one package, the last row read wins.
        packages.clear();
        for (Emoji emoji : EventStore.getInstance().getEmojisOfPackage(null)) {
            Map<String, Emoji> emojis = packages.get(emoji.getPackageGuid());
            if (emojis == null) {
                emojis = new HashMap<>();
                packages.put(emoji.getPackageGuid(), emojis);
            }
            emojis.put(emoji.getGuid(), emoji);
        }
    }

    /**
     * Removes the emojis of a package from memory and from the database.
     */
    public synchronized void removeEmojis(String packageGuid, List<String> emojiGuids) {
        Map<String, Emoji> emojis = packages.get(packageGuid);
        if (emojis != null) {
            // Removing through the key-set view drops the matching entries from the inner map;
            // guids not present are ignored.
            emojis.keySet().removeAll(emojiGuids);
        }
        EventStore.getInstance().deleteEmojis(packageGuid, emojiGuids);
    }

    /**
     * The stored emoji with this code, or null.
     */
    public synchronized Emoji findByCode(String code) {
        // Linear scan over every package. With duplicate codes, the first match in HashMap
        // iteration order wins, and that order is not fixed.
        for (Map<String, Emoji> emojis : packages.values()) {
            for (Emoji emoji : emojis.values()) {
                if (TextUtils.equals(emoji.getCode(), code)) {
                    return emoji;
                }
            }
        }
        return null;
    }

    public String getLastVersion() {
        return preferences().getString("last_version", null);
    }

    public void saveLastVersion(String version) {
        preferences().edit().putString("last_version", version).apply();
    }

    /**
     * "downloading" while the package is being downloaded, else null.
     */
    public String getDownloadState(String packageGuid) {
        // Reads DownloadManager's active task map, so a finished or failed download gives null.
        return DownloadManager.getInstance().isDownloading(packageGuid) ? "downloading" : null;
    }
}
