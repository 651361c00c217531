/*
 * Stand-in for Firebase's FirebaseApp: the registry of apps by name. There is no Firebase project
 * here, so an app holds nothing; the default app is made on first use, and a named app must be
 * registered once before it can be fetched, as with the real SDK.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        // The context is ignored, whereas the real call reads the default app's options from it.
        return apps.computeIfAbsent(DEFAULT_APP_NAME, name -> new FirebaseApp());
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp();
        apps.put(name, app);
        return app;
    }

    public static FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }

    /** Test hook: forgets every registered app. */
    public static void testReset() {
        apps.clear();
    }
}
