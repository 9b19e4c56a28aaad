/*
 * Single SQLiteOpenHelper behind the store, created once by init and reached through getInstance,
 * which returns null before init. On first open it creates four tables: an event queue drained in
 * id order by pollEvents, packages keyed by guid with their JSON and save time, emojis linked to
 * packages by package_guid, and web GIF records aged by saved_at. savePackage and pollEvents are
 * synchronized and run inside transactions; the other writes are single statements.
 */
package com.ixdetec.bqmmsdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.valnezo.util.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's SQLite database: store events waiting for upload, downloaded packages and their
 * emojis, and the web-sticker GIFs kept in the cache.
 */
public class EventStore extends SQLiteOpenHelper {
    /**
     * Web GIFs older than this (7 days) are expired.
     */
    static final long WEB_GIF_LIFETIME = 7L * 24 * 3600 * 1000;

    private static EventStore instance;

    private EventStore(Context context) {
        // The database file name and version 1. A higher version would call onUpgrade, which does
        // nothing, so the existing tables would stay as they are.
        super(context, "valnezo_store.db", null, 1);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, so an Activity passed in
            // isn't retained. Later init calls are ignored.
            instance = new EventStore(context.getApplicationContext());
        }
    }

    public static EventStore getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids follow insertion order. pollEvents relies on this to take the oldest
        // events first and delete up to the last id it read.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, type TEXT,"
                + " timestamp TEXT, param TEXT, open_id TEXT)");
        db.execSQL("CREATE TABLE packages (guid TEXT PRIMARY KEY, json TEXT, is_default TEXT,"
                + " saved_at INTEGER)");
        // No primary key, so the same emoji row can be inserted twice. savePackage avoids
        // duplicates by deleting the package's rows first.
        db.execSQL("CREATE TABLE emojis (guid TEXT, code TEXT, package_guid TEXT, name TEXT,"
                + " main TEXT, thumb TEXT)");
        db.execSQL("CREATE TABLE web_gifs (package_guid TEXT, gif_guid TEXT, frame_count INTEGER,"
                + " saved_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * saveEvents loops over this method without a transaction, so each event is committed on its
     * own.
     */
    public void insertEvent(BQMMEvent event) {
        ContentValues values = new ContentValues();
        values.put("title", event.getEvent_title());
        values.put("type", event.getEvent_type());
        values.put("timestamp", event.getTimestamp());
        values.put("param", event.getEvent_param());
        values.put("open_id", event.getOpen_id());
        getWritableDatabase().insert("events", null, values);
    }

    public void saveEvents(List<BQMMEvent> events) {
        for (BQMMEvent event : events) {
            insertEvent(event);
        }
    }

    /**
     * Removes and returns the oldest events, at most max of them.
     */
    public synchronized List<BQMMEvent> pollEvents(int max) {
        List<BQMMEvent> events = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Ordered by id and limited to max rows, with max passed as the LIMIT string; a max of 0
        // reads nothing.
        try (Cursor c = db.query("events", null, null, null, null, null, "id", String.valueOf(max))) {
            // Stays -1 when no row is read, so the delete below then matches nothing.
            long lastId = -1;
            while (c.moveToNext()) {
                BQMMEvent event = new BQMMEvent();
                event.setEvent_title(c.getString(c.getColumnIndexOrThrow("title")));
                event.setEvent_type(c.getString(c.getColumnIndexOrThrow("type")));
                event.setTimestamp(c.getString(c.getColumnIndexOrThrow("timestamp")));
                event.setEvent_param(c.getString(c.getColumnIndexOrThrow("param")));
                event.setOpen_id(c.getString(c.getColumnIndexOrThrow("open_id")));
                events.add(event);
                lastId = c.getLong(c.getColumnIndexOrThrow("id"));
            }
            // Deletes every id up to the last one read, in the same transaction, so rows are
            // removed only when they are returned. Example: with rows 5, 6 and 9 and max 2, it
            // reads 5 and 6, deletes ids <= 6 and leaves 9.
            db.delete("events", "id <= ?", new String[]{String.valueOf(lastId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return events;
    }

    public long getEventCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    /**
     * The downloaded packages, oldest first, the default package included.
     */
    public List<EmojiPackage> getPackages() {
        List<EmojiPackage> packages = new ArrayList<>();
        // Sorted by saved_at. A re-saved package moves to the end, because savePackage replaces
        // its row with a new timestamp.
        try (Cursor c = getReadableDatabase().query("packages", new String[]{"json", "is_default"},
                null, null, null, null, "saved_at")) {
            while (c.moveToNext()) {
                EmojiPackage pkg = EmojiPackage.fromJson(JsonBuilder.parse(c.getString(0)));
                // is_default comes from its own column, overriding whatever the stored JSON holds.
                // Every row here is a downloaded package, so its download state is set to "1".
                pkg.setIsDefaultPackage(c.getString(1));
                pkg.setDownstate("1");
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Stores a downloaded package with its emojis, replacing an earlier copy.
     */
    public synchronized void savePackage(EmojiPackage pkg, List<Emoji> emojis) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Runs inside this transaction, so dropping the old row and emojis and writing the new
            // ones commit together. A failure anywhere rolls back to the earlier copy.
            deletePackage(pkg.getGuid());
            ContentValues values = new ContentValues();
            values.put("guid", pkg.getGuid());
            values.put("json", pkg.toJson().toString());
            values.put("is_default", pkg.getIsDefaultPackage());
            // Save time in milliseconds; getPackages orders by it.
            values.put("saved_at", System.currentTimeMillis());
            db.insert("packages", null, values);
            for (Emoji emoji : emojis) {
                insertEmoji(db, emoji);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Called on its own, the two deletes commit separately. Inside savePackage they join that
     * transaction. A guid with no rows deletes nothing.
     */
    public void deletePackage(String guid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("packages", "guid = ?", new String[]{guid});
        db.delete("emojis", "package_guid = ?", new String[]{guid});
    }

    /**
     * Takes the db handle so each insert joins the caller's transaction.
     */
    private static void insertEmoji(SQLiteDatabase db, Emoji emoji) {
        ContentValues values = new ContentValues();
        values.put("guid", emoji.getGuid());
        values.put("code", emoji.getCode());
        values.put("package_guid", emoji.getPackageGuid());
        values.put("name", emoji.getName());
        values.put("main", emoji.getMainImage());
        values.put("thumb", emoji.getThumbnail());
        db.insert("emojis", null, values);
    }

    /**
     * The emojis of a package, or every stored emoji when guid is null; never null.
     */
    public List<Emoji> getEmojisOfPackage(String guid) {
        List<Emoji> emojis = new ArrayList<>();
        // A null guid drops both the selection and its argument, so the whole table is read.
        // EmojiCache.refresh uses that case.
        try (Cursor c = getReadableDatabase().query("emojis",
                new String[]{"guid", "code", "package_guid", "name", "main", "thumb"},
                guid == null ? null : "package_guid = ?", guid == null ? null : new String[]{guid},
                null, null, null)) {
            while (c.moveToNext()) {
                emojis.add(new Emoji(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        }
        return emojis;
    }

    /**
     * Deletes the given emojis of a package and their web-GIF records.
     */
    public void deleteEmojis(String packageGuid, List<String> emojiGuids) {
        SQLiteDatabase db = getWritableDatabase();
        // For each guid, deletes the emoji row and the web GIF record with the same package and
        // guid, using one args array for both. An empty list deletes nothing.
        for (String guid : emojiGuids) {
            String[] args = {packageGuid, guid};
            db.delete("emojis", "package_guid = ? AND guid = ?", args);
            db.delete("web_gifs", "package_guid = ? AND gif_guid = ?", args);
        }
    }

    public List<WebGifInfo> getAllWebGifs() {
        return queryWebGifs(null, null);
    }

    public List<WebGifInfo> getExpiredWebGifs() {
        // The cutoff is now minus 604,800,000 ms. A row saved exactly at the cutoff is not yet
        // expired, because the comparison is strict.
        return queryWebGifs("saved_at < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - WEB_GIF_LIFETIME)});
    }

    /**
     * A null selection and null args return every row.
     */
    private List<WebGifInfo> queryWebGifs(String selection, String[] args) {
        List<WebGifInfo> gifs = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("web_gifs",
                new String[]{"package_guid", "gif_guid", "frame_count"}, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                gifs.add(new WebGifInfo(c.getString(0), c.getString(1), c.getInt(2)));
            }
        }
        return gifs;
    }
}
