package com.valnezo.store;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiCallback;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.valnezo.TestSupport;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.stub.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValnezoStoreTest {

    @Test
    public void startSyncsTheCollectionAndFetchesThePromotionConfig() throws Exception {
        StandInServer server = TestSupport.initSdk();
        ValnezoStore.load();
        // These are two separate requests, so the test waits for both.
        await(() -> server.count("/vendor/user/collect/list") > 0 && PromotionApi.getPromotionConfig() != null);
        assertNotNull(PromotionApi.getPromotionConfig().getPage("storePage").getEntity(null).target);
    }

    @Test
    public void fetchesEmojisByCodeAndClearsExpiredWebGifs() throws Exception {
        TestSupport.initSdk();
        final List<String> codes = new ArrayList<>();
        StoreManager.getInstance().fetchEmojis(Arrays.asList("diamond", "circle"), new EmojiCallback() {
            @Override
            public void onSuccess(List<Emoji> emojis) {
                for (Emoji emoji : emojis) codes.add(emoji.getCode());
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                codes.add("failed " + errorCode);
            }
        });
        await(() -> !codes.isEmpty());
        // The result keeps the order of the codes asked for.
        assertEquals(Arrays.asList("diamond", "circle"), codes);

        File cache = StoreManager.getInstance().getContext().getCacheDir();
        // One GIF is 8 days old and one is new; the cutoff lies between these two ages.
        File oldGif = webGif(cache, "old", 8);
        // Frame files are named by guid plus index and ".png"; only frame 1 exists here, since
        // webGif checks that frame 0 is absent, so clearing has to cope with a missing frame.
        File oldFrame = new File(cache, "bqmm_gif/websticker_main_package/old1.png");
        oldFrame.createNewFile();
        File newGif = webGif(cache, "new", 0);
        StoreManager.getInstance().clearWebGifs(false);
        // Clearing finishes later than the call returns, hence the await.
        await(() -> !oldGif.exists() && !oldFrame.exists());
        assertTrue(newGif.exists());
        assertEquals(1, EventStore.getInstance().getAllWebGifs().size());
        assertEquals("new", EventStore.getInstance().getAllWebGifs().get(0).getGifGuid());
    }

    /** A web GIF saved days ago, with its cached file and two frame files. */
    private static File webGif(File cache, String guid, int days) throws Exception {
        ContentValues values = new ContentValues();
        values.put("package_guid", "websticker_main_package");
        values.put("gif_guid", guid);
        values.put("frame_count", 2);
        // 24L keeps the product a long, so a large day count cannot overflow int.
        values.put("saved_at", System.currentTimeMillis() - days * 24L * 3600 * 1000);
        EventStore.getInstance().getWritableDatabase().insert("web_gifs", null, values);
        // The cached name joins IMAGE_, the guid and "gif" with no dot; the deletion checked above
        // needs exactly this path.
        File gif = new File(cache, "mmemoji_cache/websticker_main_package/IMAGE_" + guid + "gif");
        gif.getParentFile().mkdirs();
        new File(cache, "bqmm_gif/websticker_main_package").mkdirs();
        assertTrue(gif.createNewFile());
        assertFalse(new File(cache, "bqmm_gif/websticker_main_package/" + guid + "0.png").exists());
        return gif;
    }
}
