/*
 * Stand-in for Cloud Firestore's FieldValue: the server-timestamp placeholder, which
 * DocumentReference.set replaces by the time of the write.
 */
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
