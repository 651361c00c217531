package com.belnotix.commons.server.firebase.firestore;

/**
 * One Firestore database: the default app's or a named one.
 */
public interface FirestoreDatabase {

    /**
     * Paths are relative to the database's root.
     */
    FirestoreCollection collection(String collectionPath);

    FirestoreDocument document(String documentPath);
}
