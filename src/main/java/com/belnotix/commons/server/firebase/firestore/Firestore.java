package com.belnotix.commons.server.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;

/**
 * Entry to Firestore: the databases by name (the platform's implementation, made through Platform
 * once per name) and helpers for the data written.
 */
public final class Firestore {

    /**
     * Only found databases are kept, so a platform without Firestore is asked again on every call.
     */
    private static final Map<String, FirestoreDatabase> databases = new HashMap<>();
    private static final Gson gson = new Gson();

    private Firestore() {
    }

    /**
     * The database of the named Firebase app ("default" for the default app); null where the
     * platform has no Firestore.
     */
    public static synchronized FirestoreDatabase getDatabase(String name) {
        FirestoreDatabase database = databases.get(name);
        if (database == null) {
            database = Platform.getPlatform().getInstance("", FirestoreDatabase.class, name);
            if (database != null) {
                databases.put(name, database);
            }
        }
        return database;
    }

    /**
     * A document id that sorts by time: the current time in milliseconds, zero-padded, then the
     * user id.
     */
    public static String getTimestampKey(String userId) {
        // Fifteen digits keep text order equal to time order, e.g. 42 ms gives
        // "000000000000042_abc"; two keys in the same millisecond for the same user are equal.
        return String.format("%015d_%s", System.currentTimeMillis(), userId);
    }

    /**
     * The object's JSON form (Gson) as a modifiable map.
     */
    public static Map<String, Object> convertDataToMap(Object data) {
        // Numbers come back as Double, e.g. 3 as 3.0; null fields are dropped.
        return gson.fromJson(gson.toJson(data), new TypeToken<Map<String, Object>>() { }.getType());
    }

    public static synchronized void clearDatabases() {
        // The next getDatabase asks Platform again.
        databases.clear();
    }
}
