package com.belnotix.commons.server.firebase.database;

import com.belnotix.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Typed access to the children of one database node (<node>/<key>): every write adds the server's
 * time under the timestamp name, if one is set, and every call carries the auth token.
 */
public class FirebaseDatabaseNode {

    private final String nodePath;
    /**
     * Null means writes get no timestamp.
     */
    private String timestampName;
    private String authToken;

    public FirebaseDatabaseNode(String nodePath) {
        this.nodePath = nodePath;
    }

    public void setTimestampName(String key) {
        timestampName = key;
    }

    public void setAuthToken(String idToken) {
        authToken = idToken;
    }

    public <T> void get(String key, Class<T> type, FirebaseDataResponse<T> response) {
        // Example: node "users" and key "u1" give "users/u1"; a '/' in the key reaches deeper.
        reference().getValue(nodePath + "/" + key, type, response);
    }

    public <T> void set(String key, T value, Callback1<Throwable> done) {
        reference().setValue(nodePath + "/" + key, value, timestampName, done);
    }

    public void update(String key, Map<String, Object> updates, Callback1<Throwable> done) {
        reference().updateValue(nodePath + "/" + key, updates, timestampName, done);
    }

    private FirebaseDatabaseReference reference() {
        FirebaseDatabaseReference reference = FirebaseDatabase.getReference();
        // The reference is shared per URL, so the token is set again before every call.
        reference.setAuthToken(authToken);
        return reference;
    }
}
