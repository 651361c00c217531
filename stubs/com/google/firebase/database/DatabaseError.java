/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError: why a read was cancelled. The
 * stand-in database has no security rules and no connection to lose, so it never cancels a read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
