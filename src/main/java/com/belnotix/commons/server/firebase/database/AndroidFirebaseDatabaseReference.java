/*
 * Maps each database call onto the Android SDK, and every operation first checks the shared
 * UNLOCKED flag. Reads go through read, which round-trips the SDK's plain value through a Gson
 * tree into the requested type. Writes go through write, which converts the value with
 * FirebaseDatabase.convertValueForWrite. The synchronous setValue and addValue block on
 * Tasks.await, while the others report through handlers.
 */
package com.belnotix.commons.server.firebase.database;

import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.server.firebase.FirebaseDataResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Realtime Database over the Android SDK, which signs its calls with the Firebase user itself. The
 * launcher keeps UNLOCKED false until a user has signed in; until then every call fails.
 */
public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {

    /**
     * A static flag read on every call rather than at construction, so one change affects every
     * reference.
     */
    public static boolean UNLOCKED;

    private final com.google.firebase.database.FirebaseDatabase database;
    private final Gson gson = new Gson();

    AndroidFirebaseDatabaseReference(String url) {
        // The SDK instance is bound to this URL; FirebaseDatabase keeps one reference per URL.
        database = com.google.firebase.database.FirebaseDatabase.getInstance(url);
    }

    @Override
    public void setAuthToken(String authToken) {
        // The SDK authenticates with the signed-in user, not with a token.
    }

    @Override
    public <T> void getValue(String ref, Class<T> type, FirebaseDataResponse<T> handler) {
        read(ref, type, handler);
    }

    /**
     * The query's parameters are REST ones; the whole node is read.
     */
    @Override
    public <T> void query(String ref, FirebaseDatabaseQuery query, Class<T> type, FirebaseDataResponse<Map<String, T>> handler) {
        // The query's parameters go unused; the whole node is read as a map from each child key to
        // a T, so children a and b come back as {a: T, b: T}.
        read(ref, TypeToken.getParameterized(Map.class, String.class, type).getType(), handler);
    }

    @Override
    public <T> boolean setValue(String ref, T value, String timestampKey) {
        // When locked, the call returns false at once instead of throwing.
        if (!UNLOCKED) {
            return false;
        }
        try {
            // Blocks until the write completes; any exception, including the one Tasks.await
            // throws on the main thread, ends as false.
            Tasks.await(write(database.getReference(ref), value, timestampKey));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T> void setValue(String ref, T value, String timestampKey, Callback1<Throwable> handler) {
        complete(UNLOCKED ? write(database.getReference(ref), value, timestampKey) : null, handler);
    }

    @Override
    public <T> String addValue(String ref, T value, String timestampKey) {
        if (!UNLOCKED) {
            return null;
        }
        try {
            // push creates the child's generated key on the client, so the key can be returned
            // once the write completes.
            DatabaseReference child = database.getReference(ref).push();
            Tasks.await(write(child, value, timestampKey));
            return child.getKey();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public <T> void addValue(String ref, T value, String timestampKey, FirebaseDataResponse<String> handler) {
        if (!UNLOCKED) {
            handler.onResponse(null, locked());
            return;
        }
        DatabaseReference child = database.getReference(ref).push();
        // On success getException is null, so the handler gets (key, null); on failure it gets
        // (null, error).
        write(child, value, timestampKey).addOnCompleteListener(task ->
                handler.onResponse(task.isSuccessful() ? child.getKey() : null, task.getException()));
    }

    @Override
    public void updateValue(String ref, Map<String, Object> updates, String timestampKey, Callback1<Throwable> handler) {
        // Adds the SDK's server timestamp placeholder to the caller's own map, even when the
        // database is locked.
        if (timestampKey != null) {
            updates.put(timestampKey, ServerValue.TIMESTAMP);
        }
        complete(UNLOCKED ? database.getReference(ref).updateChildren(updates) : null, handler);
    }

    @Override
    public void deleteValue(String ref, Callback1<Throwable> handler) {
        complete(UNLOCKED ? database.getReference(ref).removeValue() : null, handler);
    }

    private <T> Task<Void> write(DatabaseReference reference, T value, String timestampKey) {
        return reference.setValue(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey));
    }

    /**
     * The handler gets null once written, else the error; a null task means the database is locked.
     */
    private void complete(Task<Void> task, Callback1<Throwable> handler) {
        // A null task stands for the locked state; the error is reported at once, and a null
        // handler is allowed.
        if (task == null) {
            if (handler != null) {
                handler.invoke(locked());
            }
        } else {
            // On success getException returns null, so the handler gets null once written.
            task.addOnCompleteListener(done -> {
                if (handler != null) {
                    handler.invoke(done.getException());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void read(String ref, Type type, FirebaseDataResponse<T> handler) {
        if (!UNLOCKED) {
            handler.onResponse(null, locked());
            return;
        }
        database.getReference(ref).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The SDK gives plain maps, lists and primitives; a null snapshot value means no
                // data and yields (null, null).
                Object value = snapshot.getValue();
                handler.onResponse(value == null ? null : (T) gson.fromJson(gson.toJsonTree(value), type), null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // The database error's message and code are wrapped in a ServerError.
                handler.onResponse(null, new ServerError(error.getMessage(), error.getCode()));
            }
        });
    }

    /**
     * A new exception is built for each locked call.
     */
    private static IllegalStateException locked() {
        return new IllegalStateException("The database is locked until a user has signed in");
    }
}
