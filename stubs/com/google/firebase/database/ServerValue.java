/*
 * Stand-in for the Firebase Realtime Database SDK's ServerValue: the server-timestamp placeholder,
 * which the database replaces by the time of the write.
 */
package com.google.firebase.database;

import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Map.of(".sv", "timestamp");

    private ServerValue() {
    }
}
