/*
 * Stand-in for Cloud Firestore's DocumentReference: a document path in the in-memory database.
 * Setting it replaces the document's data; in a map, a FieldValue.serverTimestamp() value is stored
 * as the time of the write.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Object data) {
        Object stored = data;
        if (data instanceof Map) {
            Map<Object, Object> fields = new LinkedHashMap<>((Map<?, ?>) data);
            Date now = new Date();
            // Top-level fields only; the SDK also replaces nested placeholders.
            fields.replaceAll((name, value) -> value instanceof FieldValue ? now : value);
            stored = fields;
        }
        firestore.documents.put(path, stored);
        return Tasks.forResult(null);
    }
}
