/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: there is no messaging service here, so
 * the auto-init switch is accepted and kept nowhere (nothing reads it back).
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
