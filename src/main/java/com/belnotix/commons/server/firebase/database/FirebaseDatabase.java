package com.belnotix.commons.server.firebase.database;

import com.belnotix.commons.CommonsConfig;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry to the Realtime Database: one reference per database URL, over REST or over the Android
 * SDK as app-config.json's firebase.restDatabase says.
 */
public final class FirebaseDatabase {

    /**
     * One reference per URL, chosen REST or SDK on the first call; a later change to restDatabase
     * counts only after clearReferences.
     */
    private static final Map<String, FirebaseDatabaseReference> references = new HashMap<>();

    private FirebaseDatabase() {
    }

    /**
     * The reference to the database of app-config.json's firebase block.
     */
    public static synchronized FirebaseDatabaseReference getReference() {
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        String url = config.getDatabaseUrl();
        FirebaseDatabaseReference reference = references.get(url);
        if (reference == null) {
            // The REST reference gets a trailing '/' so that paths can be appended.
            reference = config.restDatabase ? new FirebaseRESTDatabaseReference(url.endsWith("/") ? url : url + "/")
                    : new AndroidFirebaseDatabaseReference(url);
            references.put(url, reference);
        }
        return reference;
    }

    public static synchronized void clearReferences() {
        references.clear();
    }

    /**
     * The value's JSON tree (maps, lists, numbers, strings, booleans); when timestampKey is set and
     * the value is an object, the server's time of the write is added under that key.
     */
    @SuppressWarnings("unchecked")
    public static <T> Object convertValueForWrite(Gson gson, T value, String timestampKey) {
        // Gson reads every number as a Double, so an int field 5 is written as 5.0; null fields
        // are dropped.
        Object tree = gson.fromJson(gson.toJson(value), Object.class);
        // An array or a plain value gets no timestamp.
        if (timestampKey != null && tree instanceof Map) {
            ((Map<String, Object>) tree).put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
        }
        return tree;
    }
}
