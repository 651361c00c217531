/*
 * Stand-in for the Firebase Realtime Database SDK's FirebaseDatabase: one in-memory database per
 * database URL (a JsonTree, shared with the stand-in server's REST database in form only). Nothing
 * is sent anywhere and there are no security rules.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.HashMap;
import java.util.Map;

import standin.JsonTree;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    /** Plain values as the SDK gives them: maps, lists, Long or Double, String, Boolean. */
    final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    final JsonTree tree = new JsonTree();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        // Any string serves as the URL; the SDK rejects one it cannot parse.
        return instances.computeIfAbsent(url, key -> new FirebaseDatabase());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Test hook: forgets every database. */
    public static synchronized void testReset() {
        instances.clear();
    }
}
