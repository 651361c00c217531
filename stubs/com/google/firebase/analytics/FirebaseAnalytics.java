/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics: nothing is collected or sent, so the
 * collection switch is accepted and kept nowhere (nothing reads it back).
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
