package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.emoji.EmojiFetcher;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads store packages, one task per package, and tells the listeners on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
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
     * Fetches the package's emojis from the store API and stores the package with them; a
     * package already downloading is left alone.
     */
    public void start(final EmojiPackage pkg) {
        if (tasks.containsKey(pkg.getGuid())) {
            return;
        }
        final DownloadTask task = new DownloadTask(pkg);
        tasks.put(pkg.getGuid(), task);
        notifyListeners(task);
        StoreRequest.get("/emojis", Collections.singletonMap("package_id", pkg.getGuid()), EmojiFetcher.LIST_PARSER,
                new DataCallback<List<Emoji>>(TaskCallback.ExecType.Background) {
                    @Override
                    public void onSuccess(List<Emoji> emojis, long requestTime) {
                        EventStore.getInstance().savePackage(pkg, emojis);
                        EmojiCache.getInstance().refresh();
                        task.setProgress(emojis.size(), emojis.size());
                        finish(task, DownloadTask.State.DONE);
                        EmojiManager.getInstance().notifyPackagesChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        finish(task, DownloadTask.State.FAIL);
                    }
                });
    }

    private void finish(DownloadTask task, DownloadTask.State state) {
        tasks.remove(task.getEmojiPackage().getGuid());
        task.state = state;
        notifyListeners(task);
    }

    private void notifyListeners(final DownloadTask task) {
        Scheduler.mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onDownloadStateChanged(task);
            }
        });
    }
}
