/*
 * Scheduled under WHITELIST_SYNC. It reads the app's stored whitelist version and requests
 * "/whitelist/check" with it, then hands that same version to WhiteListSyncCallback, which decides
 * whether the response is newer.
 */
package com.valnezo.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnezo.core.AppDatabase;
import com.valnezo.concurrent.TaskCallback;

import java.util.HashMap;

final class WhiteListVersionQuery implements Runnable {

    final String appId;
    final ApiClient apiClient;

    WhiteListVersionQuery(String appId, ApiClient apiClient) {
        this.appId = appId;
        this.apiClient = apiClient;
    }
    @Override
    public void run() {
        // Stays -1 when no metadata row exists or the read fails; the version parameter is then
        // left out of the request.
        int version = -1;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            Cursor cursor = db.query("white_list_metadata", new String[]{"version"},
                    "app_id=?", new String[]{appId}, null, null, null);
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        HashMap<String, String> param = new HashMap<>(1);
        if (version >= 0) {
            param.put("version", String.valueOf(version));
        }
        apiClient.get("/whitelist/check", param, new WhiteListSyncCallback(this, TaskCallback.ExecType.Current, version));
    }


}
