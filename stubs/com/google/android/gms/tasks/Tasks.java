/*
 * Stand-in for Google Play services' Tasks: finished Tasks, for the stand-ins that do their work at
 * once.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /**
     * The task's result; the tasks here are finished, so this never waits. A failed task throws
     * ExecutionException with its exception, as the real one does.
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException {
        // Unlike the real await, this stub allows the main thread.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
