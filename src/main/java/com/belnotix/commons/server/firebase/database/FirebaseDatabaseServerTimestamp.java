/*
 * Lazily creates one shared map holding ".sv" mapped to "timestamp", the Firebase placeholder the
 * server replaces with its own write time when the map is stored under a key.
 */
package com.belnotix.commons.server.firebase.database;

import java.util.HashMap;

public final class FirebaseDatabaseServerTimestamp extends HashMap<String, Object> {

    private static FirebaseDatabaseServerTimestamp instance;

    private FirebaseDatabaseServerTimestamp() {
        super();
        put(".sv", "timestamp");
    }

    public static FirebaseDatabaseServerTimestamp getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabaseServerTimestamp();
        }
        return instance;
    }

}
