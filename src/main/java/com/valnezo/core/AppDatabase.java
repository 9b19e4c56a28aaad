/*
 * Holds one process-wide SQLite helper for the whitelist tables, built by init from the
 * application context so it keeps no activity alive. init must run before getDatabase, and callers
 * open and close a handle for each use.
 */
package com.valnezo.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database: the word whitelist and its per-app version.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Null until init runs, and getDatabase reads it.
     */
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "valnezo.db", null, 1);
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance, so a second init with another context changes
        // nothing.
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
    }

    /**
     * Open on every call; callers close it when done.
     */
    public static SQLiteDatabase getDatabase() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE white_list (app_id TEXT, word TEXT, insert_order INTEGER)");
        db.execSQL("CREATE TABLE white_list_metadata (app_id TEXT PRIMARY KEY, version INTEGER,"
                + " sync_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
