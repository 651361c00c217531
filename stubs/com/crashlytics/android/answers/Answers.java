/*
 * Stand-in for Fabric Answers (a Fabric Kit): there is no analytics service here, so custom events
 * are accepted and not kept.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }
}
