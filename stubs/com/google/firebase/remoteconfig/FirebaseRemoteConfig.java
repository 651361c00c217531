/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. There is no Firebase project here, so
 * nothing is ever fetched: a fetch succeeds at once with no new values, and every value is the
 * app's default (or "" for a key without one), as with a project that sets no parameters.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the defaults; values are kept as their text.
     */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        defaults.forEach((key, value) -> this.defaults.put(key, String.valueOf(value)));
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so nothing new becomes active.
     */
    public boolean activateFetched() {
        return false;
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key) {
        return defaults.getOrDefault(key, "");
    }
}
