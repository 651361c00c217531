/*
 * Stand-in for Firebase's FirebaseInstanceId: the app instance's id is generated once and kept
 * until deleteInstanceId, after which the next getId generates a new one. Deleting is a blocking
 * call that the SDK refuses on the main thread (IOException "MAIN_THREAD").
 */
package com.google.firebase.iid;

import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String id;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public void deleteInstanceId() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        id = null;
    }
}
