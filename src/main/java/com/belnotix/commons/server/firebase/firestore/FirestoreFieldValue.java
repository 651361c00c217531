package com.belnotix.commons.server.firebase.firestore;

/**
 * Placeholders in written data that the server fills in. The platform's document replaces them by
 * the SDK's own (serverTimestamp() by FieldValue.serverTimestamp()) before writing.
 */
public final class FirestoreFieldValue {

    /**
     * One instance, compared by identity: a copy made through JSON is not recognized as the
     * placeholder.
     */
    private static final FirestoreFieldValue SERVER_TIMESTAMP = new FirestoreFieldValue();

    private FirestoreFieldValue() {
    }

    /**
     * Stands for the server's time of the write.
     */
    public static Object serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
