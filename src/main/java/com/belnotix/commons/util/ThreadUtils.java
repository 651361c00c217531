package com.belnotix.commons.util;

import com.badlogic.gdx.Gdx;

public final class ThreadUtils {
    /**
     * Runs the task on the render thread.
     */
    public static void postRunnable(Runnable runnable) {
        // The task runs on a later frame, even when posted from the render thread.
        Gdx.app.postRunnable(runnable);
    }
}
