/*
 * Stand-in for the Firebase Realtime Database SDK's DataSnapshot: the data at a path when it was
 * read.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Maps, lists, Long or Double, String or Boolean; null where there is no data.
     */
    public Object getValue() {
        return value;
    }
}
