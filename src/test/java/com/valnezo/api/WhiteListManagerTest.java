/*
 * Robolectric tests of white-list syncing. Words and version metadata are written straight into
 * the app database on the background thread, a sync runs against the test server, and the test
 * waits until the stored version reaches 3 before checking containsWord. onBackground runs work on
 * the scheduler's background handler and blocks for the result; storedVersion and contains build
 * on it and on await. The second test also feeds a reset answer straight to WhiteListSyncCallback
 * to show that a version with reset and no rules empties the word list.
 */
package com.valnezo.api;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnezo.TestSupport;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.AppDatabase;
import com.valnezo.sdk.ValnezoSdkCore;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhiteListManagerTest {

    /** Runs on the background thread, where the SDK uses its database. */
    private static <T> T onBackground(Callable<T> work) {
        // get() blocks the test thread until the work has run on the handler's thread; any
        // exception comes back wrapped in a RuntimeException.
        FutureTask<T> task = new FutureTask<>(work);
        Scheduler.backgroundHandler.post(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int storedVersion() {
        return onBackground(() -> {
            SQLiteDatabase db = AppDatabase.getDatabase();
            Cursor cursor = db.query("white_list_metadata", new String[]{"version"}, "app_id=?",
                    new String[]{TestSupport.APP_ID}, null, null, null);
            // -1 when the app has no metadata row, so a wait for version 3 keeps polling.
            int version = cursor.moveToNext() ? cursor.getInt(0) : -1;
            cursor.close();
            db.close();
            return version;
        });
    }

    private static boolean contains(String word) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // The lookup reports through result::set; a null result means no answer yet, so await
        // polls until the lookup finishes.
        new WhiteListManager(TestSupport.APP_ID).containsWord(word, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void syncAppliesTheNewerVersionsRules() throws Exception {
        TestSupport.initSdk();
        // The words of version 1, as an earlier sync left them.
        onBackground(() -> {
            SQLiteDatabase db = AppDatabase.getDatabase();
            for (String word : new String[]{"hello", "thanks", "bye"}) {
                WhiteListManager.insertWord(TestSupport.APP_ID, word, 0, db);
            }
            // Records version 1, below the server's 3, so the sync has newer rules to apply.
            WhiteListManager.saveMetadata(TestSupport.APP_ID, 1, 0L, db);
            db.close();
            return null;
        });

        WhiteListManager.syncWhiteList(ValnezoSdkCore.getApiClient(), TestSupport.APP_ID);
        await(() -> storedVersion() == 3);
        // The newer rules remove bye, add good night and keep hello.
        assertEquals(false, contains("bye"));
        assertEquals(true, contains("good night"));
        assertEquals(true, contains("hello"));
    }

    @Test
    public void syncWithoutVersionResetsTheWords() throws Exception {
        TestSupport.initSdk();
        onBackground(() -> {
            SQLiteDatabase db = AppDatabase.getDatabase();
            WhiteListManager.insertWord(TestSupport.APP_ID, "stale", 0, db);
            db.close();
            return null;
        });

        // Only a word is stored, with no metadata row, and after the query reaches version 3 that
        // word is gone.
        new WhiteListVersionQuery(TestSupport.APP_ID, ValnezoSdkCore.getApiClient()).run();
        await(() -> storedVersion() == 3);
        assertEquals(false, contains("stale"));
        assertEquals(true, contains("congrats"));

        // A newer version that asks for a reset and carries no rules empties the words.
        new WhiteListSyncCallback(new WhiteListVersionQuery(TestSupport.APP_ID, ValnezoSdkCore.getApiClient()),
                TaskCallback.ExecType.Current, 3).onResult("{\"status\":0,\"data\":{\"version\":4,\"reset\":true,\"rules\":[]}}");
        // Version 4 is stored even though the answer carries no rules.
        await(() -> storedVersion() == 4);
        // The reset removed the words that version 3 had brought.
        assertEquals(false, contains("congrats"));
    }
}
