/*
 * Abstract class with one callback, which is given a snapshot of a DownloadTask.
 */
package com.ixdetec.bqmmsdk.download.task;

/**
 * Hears a package download's progress, completion and failure, on the main thread.
 */
public abstract class DownloadListener {
    public abstract void onDownloadStateChanged(DownloadTask task);
}
