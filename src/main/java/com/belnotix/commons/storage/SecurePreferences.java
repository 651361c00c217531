package com.belnotix.commons.storage;

import com.badlogic.gdx.Preferences;

/**
 * A key-value store over libGDX Preferences, from StorageManager.getPreferences(). Unlike
 * Preferences, a missing string is null.
 */
public class SecurePreferences {

    private final Preferences preferences;

    /**
     * Package-private, so only the storage package wraps a Preferences, as StorageManager does.
     */
    SecurePreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public void putBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * False when absent.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Null when absent.
     */
    public String getString(String key) {
        // The null default is what makes an absent key null rather than an empty string.
        return preferences.getString(key, null);
    }

    public void flush() {
        // Puts are only persisted once this is called.
        preferences.flush();
    }
}
