package com.belnotix.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * A Firestore document.
 */
public interface FirestoreDocument {

    /**
     * Replaces the document's data; onComplete gets null once written, else the error.
     */
    void set(Map<String, Object> data, Callback1<Throwable> onComplete);
}
