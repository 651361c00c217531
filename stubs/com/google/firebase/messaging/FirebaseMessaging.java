/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: there is no messaging service here, so
 * the auto-init switch is accepted and kept nowhere (nothing reads it back), and subscribing to or
 * unsubscribing from a topic succeeds at once (its Task finishes with no result).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    public Task<Void> subscribeToTopic(String topic) {
        // The SDK rejects invalid topic names; this accepts any.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
