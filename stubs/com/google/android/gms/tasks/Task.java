/*
 * Stand-in for Google Play services' Task: the outcome of an asynchronous SDK call. The stand-ins
 * do their work at once and hand back a finished Task (Tasks.forResult/forException); as with the
 * real Task, each listener is called on the main thread, posted to the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws for a failed task, as the real one does.
     */
    public TResult getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException, a subclass, not a plain
            // RuntimeException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
