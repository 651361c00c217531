package com.belnotix.commons.util;

import com.badlogic.gdx.utils.Timer;

public final class TimerUtils {
    /**
     * Runs the task once, after the delay in seconds, on the render thread.
     */
    public static void schedule(Runnable task, float delaySeconds) {
        // libGDX's Timer runs its tasks on the render thread, so the task may change game state.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                task.run();
            }
        }, delaySeconds);
    }
}
