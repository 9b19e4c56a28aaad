/*
 * Keeps per-app whitelist words in the SQLite tables "white_list" and "white_list_metadata". The
 * static helpers all write through a database handle passed in by the caller, so the sync callback
 * can group them in one transaction. syncWhiteList schedules a WhiteListVersionQuery, which starts
 * a sync. containsWord looks up a single word on the background handler and answers through
 * Callback.
 */
package com.valnezo.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnezo.core.AppDatabase;
import com.valnezo.concurrent.Scheduler;

import java.util.HashMap;

public class WhiteListManager {

    private final String appId;

    public WhiteListManager(String appId) {
        this.appId = appId;
    }

    /**
     * Tracks a "whitelistUpdateFail" count event that carries the locally stored version, which is
     * -1 when none is stored.
     */
    static void reportVersionFail(int lastVersion, ApiClient apiClient) {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("last_version", lastVersion);
        apiClient.trackEvent("whitelistUpdateFail", "count", map);
    }

    static void deleteWhiteListApp(String appId, SQLiteDatabase db) {
        // Removes every word stored for the app; this serves the reset case of a sync.
        db.delete("white_list", "app_id=?", new String[]{appId});
    }

    static void insertWord(String appId, String word, int sequence, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("app_id", appId);
        contentValues.put("word", word);
        // insert_order records the word's index in the rule list it came from.
        contentValues.put("insert_order", sequence);
        db.insert("white_list", null, contentValues);
    }

    static void deleteWord(String appId, String word, SQLiteDatabase db) {
        db.delete("white_list", "app_id=? AND word=?", new String[]{appId, word});
    }

    static void saveMetadata(String appId, int version, long syncTime, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("app_id", appId);
        contentValues.put("version", version);
        contentValues.put("sync_time", syncTime);
        // The replace call inserts the row or, on a constraint conflict, overwrites the existing
        // one, so repeated syncs can update the stored version and sync time.
        db.replace("white_list_metadata", null, contentValues);
    }

    public static void syncWhiteList(ApiClient apiClient, String appId) {
        WhiteListVersionQuery query = new WhiteListVersionQuery(appId, apiClient);
        Scheduler.schedule(Scheduler.ScheduleId.WHITELIST_SYNC, query);
    }

    /**
     * The result reaches the callback on the background handler thread, not the caller's thread.
     * Any exception is reported as false.
     */
    public void containsWord(final String word, final Callback callback) {
        Scheduler.backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase db = AppDatabase.getDatabase();
                try {
                    Cursor cursor = db.query("white_list", new String[]{"word"}, "app_id=? AND word=?",
                            new String[]{appId, word}, null, null, null);
                    boolean result = cursor.getCount() > 0;
                    cursor.close();
                    callback.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false);
                } finally {
                    // The database obtained for the lookup is closed again after each query.
                    db.close();
                }
            }
        });
    }

    public interface Callback {
        void onResult(boolean contains);
    }
}
