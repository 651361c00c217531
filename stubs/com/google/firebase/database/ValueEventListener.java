/*
 * Stand-in for the Firebase Realtime Database SDK's ValueEventListener: told the data at a path, or
 * why the read was cancelled.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
