/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a path in the in-memory
 * database. Writes are done at once (a Map {".sv":"timestamp"}, as ServerValue.TIMESTAMP, becomes
 * the time of the write) and hand back finished Tasks; a single value event is told on the main
 * looper, as the SDK tells it on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A new child under a new time-ordered key; nothing is written until its value is set.
     */
    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + database.tree.newKey());
    }

    public Task<Void> setValue(Object value) {
        // Gson maps objects from their fields, whereas the SDK uses public fields and getters.
        database.tree.set(path, database.gson.toJsonTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        database.tree.update(path, database.gson.toJsonTree(update).getAsJsonObject());
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.tree.remove(path);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.gson.fromJson(database.tree.get(path), Object.class));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
