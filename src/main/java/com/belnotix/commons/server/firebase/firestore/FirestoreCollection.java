package com.belnotix.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback2;

/**
 * A Firestore collection.
 */
public interface FirestoreCollection {

    String getId();

    String getPath();

    /**
     * The document the collection is under, or null for a top-level collection.
     */
    FirestoreDocument getParent();

    /**
     * A new document with a generated id.
     */
    FirestoreDocument document();

    FirestoreDocument document(String documentPath);

    /**
     * Writes the data to a new document; onComplete gets the document, or the error.
     */
    void add(Map<String, Object> data, Callback2<FirestoreDocument, Throwable> onComplete);

    void add(Object data, Callback2<FirestoreDocument, Throwable> onComplete);
}
