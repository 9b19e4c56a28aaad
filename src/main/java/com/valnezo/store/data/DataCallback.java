package com.valnezo.store.data;

import com.valnezo.concurrent.TaskCallback;

/**
 * The result of a store API request: the data and the time the request was sent, on the thread
 * the exec type chooses.
 */
public abstract class DataCallback<T> extends TaskCallback {
    private T data;
    private long requestTime;

    public DataCallback(ExecType execType) {
        super(execType);
    }

    public void callSuccess(T data, long requestTime) {
        // Set before callSuccess(), whose onSuccess reads them back.
        this.data = data;
        this.requestTime = requestTime;
        callSuccess();
    }

    @Override
    protected void onSuccess() {
        onSuccess(data, requestTime);
    }

    public abstract void onSuccess(T data, long requestTime);
}
