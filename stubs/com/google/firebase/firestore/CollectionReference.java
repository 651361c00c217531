/*
 * Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-memory database.
 * New documents get a random 20-character id, as the SDK makes them.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The document this collection is under, or null for a top-level collection.
     */
    public DocumentReference getParent() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : new DocumentReference(firestore, path.substring(0, slash));
    }

    public String getPath() {
        return path;
    }

    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        // The path is not checked; the SDK throws IllegalArgumentException when the result has an
        // odd number of segments.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /**
     * Writes data to a new document with a generated id and yields that document.
     */
    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document();
        document.set(data);
        return Tasks.forResult(document);
    }
}
