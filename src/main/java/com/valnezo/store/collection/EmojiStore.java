/*
 * Keeps a process-wide map from guid to Entity and fills it by asking PromotionApi for sticker
 * metadata. Cached entries are handed out as EmojiResource objects. Prefetch requests only guids
 * not yet cached; results and retries go through PrefetchCallback, which writes into the same map.
 */
package com.valnezo.store.collection;

import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.data.model.Entity;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.sdk.model.EmojiResource;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class EmojiStore {
    static HashMap<String, Entity> cache = new HashMap<>();

    public static void prefetch(String[] guidArray, DTOutcomeListener callback) {
        HashSet<String> missing = new HashSet<>(guidArray.length);
        for(String guid: guidArray) {
            if(!cache.containsKey(guid)) {
                missing.add(guid);
            }
        }

        // The listener is held weakly and the first retry wait is 3000 ms. Fetch still runs, with
        // an empty set, when every guid is already cached.
        fetch(missing, new WeakReference<>(callback), 3000);
    }

    static void fetch(HashSet<String> guids,
        WeakReference<DTOutcomeListener> callback, int delay) {
        PromotionApi.fetchStickerMetadata(ValnezoSdkCore.getApiClient(),
            guids, new PrefetchCallback(callback, delay, guids));
    }

    public static EmojiResource getEmoji(String guid) {
        Entity entity = cache.get(guid);
        if(entity != null && entity.content != null)
            return new EmojiResource(entity, "emoji");
        else
            return null;
    }
}
