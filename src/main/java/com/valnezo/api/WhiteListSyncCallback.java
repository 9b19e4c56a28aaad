/*
 * Handles the "/whitelist/check" response. The body is parsed on the callback thread, and the
 * database work runs on Scheduler's background handler. When the status is 0 and a payload is
 * present, one transaction applies an optional reset and the word rules, but only if the server's
 * version is above the local one. It then stores the server version and sync time and refreshes
 * WHITELIST_SYNC. A request failure or an outer exception reports "whitelistUpdateFail", and every
 * path ends by cancelling WHITELIST_SYNC.
 */
package com.valnezo.api;

import android.database.sqlite.SQLiteDatabase;

import com.valnezo.core.AppDatabase;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.core.api.model.whitelist.WhiteListPayload;
import com.valnezo.core.api.model.whitelist.WhiteListRule;
import com.valnezo.core.api.parser.whitelist.WhiteListParser;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;

class WhiteListSyncCallback extends HttpRequest.HttpCallback {

    /**
     * The local version sent with the request, or -1 when none was stored.
     */
    final int version;
    final WhiteListVersionQuery query;

    WhiteListSyncCallback(WhiteListVersionQuery query, TaskCallback.ExecType execType, int version) {
        super(execType);
        this.query = query;
        this.version = version;
    }

    protected void onResult(String result) {
        final ApiResponse response = new ApiResponse<>(result, new WhiteListParser());
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A nonzero status skips all writes; the schedule is still cancelled below.
                    if (response.getStatus() == 0) {
                        WhiteListPayload payload = (WhiteListPayload) response.getData();
                        if (payload != null) {
                            SQLiteDatabase db = null;
                            try {
                                db = AppDatabase.getDatabase();
                                db.beginTransaction();
                                final int currentVersion = payload.getVersion();
                                // For example, local version 3 and server version 5 applies the
                                // rules, while server version 3 only rewrites the metadata. With
                                // local -1, any payload version of 0 or more applies.
                                if (currentVersion > version) {
                                    // A reset clears the app's words, also when the payload
                                    // carries no rules.
                                    if (payload.isReset()) {
                                        WhiteListManager.deleteWhiteListApp(query.appId, db);
                                    }
                                    ArrayList<WhiteListRule> rules = payload.getRules();
                                    if (rules != null && rules.size() > 0) {
                                        // The rules are applied in list order, and each rule's
                                        // index becomes its insert_order.
                                        for (int i = 0; i < rules.size(); i ++) {
                                            WhiteListRule whiteListRule = rules.get(i);
                                            String word = whiteListRule.getWord();
                                            // Actions other than 0 and 1 are skipped.
                                            int action = whiteListRule.getAction();
                                            // 0 adds the word, 1 removes it
                                            if ( action == 0 ) {
                                                WhiteListManager.insertWord(query.appId, word, i, db);
                                            } else if (action == 1) {
                                                WhiteListManager.deleteWord(query.appId, word, db);
                                            }
                                        }
                                        // Success is tracked only when rules were applied. A
                                        // tracking exception is swallowed so the transaction still
                                        // commits.
                                        try {
                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            hashMap.put("current_version", currentVersion);
                                            query.apiClient.trackEvent("whitelistUpdateSuccess", "count", hashMap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Runs even when the version is not newer, so the stored version
                                // becomes the server's value and the sync time is updated.
                                WhiteListManager.saveMetadata(query.appId, currentVersion, System.currentTimeMillis(), db);
                                // Without this mark, endTransaction rolls back every change made
                                // in this block.
                                db.setTransactionSuccessful();
                                Scheduler.refresh(Scheduler.ScheduleId.WHITELIST_SYNC);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (db != null) {
                                    db.endTransaction();
                                    db.close();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only for errors outside the database block, such as a payload of an
                    // unexpected type.
                    WhiteListManager.reportVersionFail(version, query.apiClient);
                }
                Scheduler.cancel(Scheduler.ScheduleId.WHITELIST_SYNC);
            }
        });
    }

    @Override
    public void onFailure(int code, String reason) {
        // The failure is also handled on the background handler, so reporting and cancel run on
        // the same thread as the result path.
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                WhiteListManager.reportVersionFail(version, query.apiClient);
                Scheduler.cancel(Scheduler.ScheduleId.WHITELIST_SYNC);
            }
        });
    }

    @Override
    protected void onSuccess(Object o) {
        onResult((String) o);
    }
}
