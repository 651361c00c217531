/*
 * Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory database per Firebase app,
 * holding each document's data by its path (collection/document/collection/...). Nothing is sent
 * anywhere.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    /** Databases by app. */
    private static final Map<FirebaseApp, FirebaseFirestore> instances = new HashMap<>();

    final Map<String, Object> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    /**
     * The default app's database; the default app is made on first use, as the SDK initializes it
     * when the app starts.
     */
    public static FirebaseFirestore getInstance() {
        return getInstance(FirebaseApp.initializeApp(null));
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, key -> new FirebaseFirestore());
    }

    public CollectionReference collection(String collectionPath) {
        // There is no check that the path has an odd number of segments, as the SDK requires.
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    /** Test hook: a copy of the documents' data by path. */
    public Map<String, Object> testDocuments() {
        return new HashMap<>(documents);
    }

    /** Test hook: forgets every database and its documents. */
    public static void testReset() {
        instances.clear();
    }
}
