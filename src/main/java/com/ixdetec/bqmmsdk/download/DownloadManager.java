/*
 * A singleton tracks active downloads in a map keyed by package guid; that map blocks duplicate
 * starts and answers isDownloading. start asks EmojiFetcher in the background for the package's
 * emoji list and sums their fsize values as the total. downloadImage then fetches the images one
 * at a time, each success calling it again for the next index. When all are done, the package is
 * saved, the cache refreshed and EmojiManager told. Any failure ends the task as FAIL and stores
 * nothing; listeners get snapshots posted to the main thread.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.emoji.EmojiFetcher;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.data.DataCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads store packages, one task per package: the package's emojis from the store API, then
 * each emoji's image into the cache, counted in bytes against the sizes ("fsize") the API gives.
 * The stored emojis keep their image URL (what is sent) and show the downloaded file. Tells the
 * listeners on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Copy-on-write, so listeners can be added or removed while a posted notification is iterating
     * over them.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * An entry exists from start until finish. Its presence is what isDownloading and
     * EmojiCache.getDownloadState report.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public boolean isDownloading(String packageGuid) {
        return tasks.containsKey(packageGuid);
    }

    /**
     * Starts downloading the package; a package already downloading is left alone.
     */
    public void start(final EmojiPackage pkg) {
        if (tasks.containsKey(pkg.getGuid())) {
            return;
        }
        final DownloadTask task = new DownloadTask(pkg);
        // Registered before the request, so a second start for this guid returns early and
        // listeners see DOWNLOADING at once.
        tasks.put(pkg.getGuid(), task);
        notifyListeners(task);
        // Asks for the package's emojis by package_id; the parser reads the response field as a
        // raw JSONArray.
        EmojiFetcher.get("package_id", pkg.getGuid(),
                JSONObject::optJSONArray,
                new DataCallback<JSONArray>(TaskCallback.ExecType.Background) {
                    @Override
                    public void onSuccess(JSONArray items, long requestTime) {
                        List<JSONObject> emojis = new ArrayList<>();
                        float total = 0;
                        // A null array and non-object elements are skipped, and a missing fsize
                        // counts as 0. Example: sizes 1200 and 800 give a total of 2000.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            if (items.optJSONObject(i) != null) {
                                emojis.add(items.optJSONObject(i));
                                total += items.optJSONObject(i).optLong("fsize");
                            }
                        }
                        // Progress starts at 0 of the total. An empty array gives a total of 0 and
                        // goes straight to saving.
                        task.setProgress(0, total);
                        downloadImage(task, emojis, new ArrayList<Emoji>());
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        finish(task, DownloadTask.State.FAIL);
                    }
                });
    }

    /**
     * Removes a downloaded package: its emojis, its images, and its tab.
     */
    public void remove(EmojiPackage pkg) {
        // Deletes the database rows first, then the image files, then the directory, which
        // File.delete removes only once it is empty. The cache reload and notification follow so
        // memory and observers match the database.
        EventStore.getInstance().deletePackage(pkg.getGuid());
        File dir = packageDir(pkg.getGuid());
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
        EmojiCache.getInstance().refresh();
        EmojiManager.getInstance().notifyPackagesChanged();
    }

    /**
     * Downloads the image of the next emoji not yet done; after the last one stores the package.
     */
    private void downloadImage(final DownloadTask task, final List<JSONObject> items, final List<Emoji> done) {
        final EmojiPackage pkg = task.getEmojiPackage();
        // done doubles as the index: its size is the position of the next item, so each success
        // moves one step on.
        if (done.size() == items.size()) {
            // Saved only after every image arrived; each emoji carries the local file path set
            // below.
            EventStore.getInstance().savePackage(pkg, done);
            EmojiCache.getInstance().refresh();
            // finish posts its listener notification before notifyPackagesChanged posts the
            // observer notification.
            finish(task, DownloadTask.State.DONE);
            EmojiManager.getInstance().notifyPackagesChanged();
            return;
        }
        final Emoji emoji = Emoji.fromJson(items.get(done.size()));
        // The file name is the URL's last path segment, and the text after its last dot becomes
        // the suffix. Example: ".../a/b.gif" with guid g1 gives IMAGE_g1gif.
        String name = emoji.getMainImage().substring(emoji.getMainImage().lastIndexOf('/') + 1);
        final File file = new File(packageDir(pkg.getGuid()),
                "IMAGE_" + emoji.getGuid() + name.substring(name.lastIndexOf('.') + 1));
        HttpExecutor.executeGet(emoji.getMainImage(), null, new HttpRequest.HttpCallback<Long>(TaskCallback.ExecType.Current) {
            @Override
            protected void onSuccess(Long bytes) {
                // The stored emoji keeps the remote URL as its main image and the local file path
                // as its thumbnail.
                done.add(new Emoji(emoji.getGuid(), emoji.getCode(), emoji.getPackageGuid(), emoji.getName(),
                        emoji.getMainImage(), file.getPath()));
                // Progress grows by the bytes actually written. With an fsize total of 2000 and a
                // 1200-byte first image, the fraction is 0.6; the real sizes may differ from
                // fsize.
                task.setProgress(task.getDownloadedSize() + bytes, task.getTotalSize());
                notifyListeners(task);
                downloadImage(task, items, done);
            }

            @Override
            public void onFailure(int code, String reason) {
                // Ends the chain: later items are never fetched and the package is not saved,
                // while images already written stay in the directory.
                finish(task, DownloadTask.State.FAIL);
            }
        }, (InputStream in) -> {
            // Creates the package directory before the first image is written. This handler
            // returns the byte count that onSuccess receives.
            file.getParentFile().mkdirs();
            long bytes = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, and the loop also stops on 0. bytes grows
                // after each write, so it ends as the file's length.
                for (int n; (n = in.read(buffer)) > 0; bytes += n) {
                    out.write(buffer, 0, n);
                }
            }
            return bytes;
        });
    }

    /**
     * The cache directory of a package's images, as the store's other cached images.
     */
    private static File packageDir(String packageGuid) {
        // The same mmemoji_cache directory that CacheInitializer creates. StoreManager must
        // already hold a context here.
        return new File(new File(StoreManager.getInstance().getContext().getCacheDir(), "mmemoji_cache"), packageGuid);
    }

    private void finish(DownloadTask task, DownloadTask.State state) {
        // Removed first, so a failed package can be started again right away.
        tasks.remove(task.getEmojiPackage().getGuid());
        task.state = state;
        notifyListeners(task);
    }

    /**
     * Hands the listeners the task as it is now, since it moves on before they run.
     */
    private void notifyListeners(DownloadTask task) {
        // A fresh copy with the same package, state and sizes. The posted loop reads only this
        // copy, so later setProgress calls on the live task don't change an earlier notification.
        final DownloadTask now = new DownloadTask(task.getEmojiPackage());
        now.state = task.state;
        now.setProgress(task.getDownloadedSize(), task.getTotalSize());
        Scheduler.mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onDownloadStateChanged(now);
            }
        });
    }
}
