package com.belnotix.commons.storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.Manager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.GdxReflectiveHelper;

import java.lang.reflect.Constructor;

/**
 * Keeps Storage objects in the preferences "&lt;packageName&gt;.storage", each as the Gson JSON of its
 * non-transient fields under its class name. A store() is saved on the next frame (or at once
 * before libGDX runs), and anything pending is saved on pause and dispose.
 */
public class StorageManager extends Manager {

    private static final String TAG = StorageManager.class.getSimpleName();

    private static StorageManager instance;

    private final Gson gson = new Gson();
    private final Array<Storage<?>> pending = new Array<>();
    private Preferences preferences;
    private SecurePreferences securePreferences;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * The stored object of the class, or a new one made with its no-argument constructor when
     * nothing (readable) is stored. Null only when that constructor fails.
     */
    public <T> T get(Class<T> type) {
        // The key is the fully qualified class name, so renaming or moving the class loses what
        // was stored.
        String json = preferences().getString(type.getName(), null);
        if (json != null) {
            try {
                T stored = gson.fromJson(json, type);
                // Gson gives null for empty JSON, so that case also falls through to a fresh
                // object.
                if (stored != null) {
                    return stored;
                }
            } catch (JsonParseException e) {
                Debug.err(TAG, "Stored " + type.getName() + " unreadable, made anew: " + e);
            }
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Lets a private no-argument constructor be used too.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a JSON file (such as an asset) into an object of the class; null when it does not exist.
     */
    public <T> T get(Class<T> type, FileHandle file) {
        // Malformed content is not caught here; the JsonParseException reaches the caller.
        return file.exists() ? gson.fromJson(file.readString("UTF-8"), type) : null;
    }

    public SecurePreferences getPreferences() {
        if (securePreferences == null) {
            securePreferences = new SecurePreferences(GdxReflectiveHelper.getPreferences(
                    CommonsConfig.getInstance().getPackageName() + ".secure"));
        }
        return securePreferences;
    }

    synchronized void store(Storage<?> storage) {
        // Without a libGDX application there is no frame to post to, so the object is saved at
        // once.
        if (Gdx.app == null) {
            save(storage);
            return;
        }
        // Only the first store of a batch posts a flush; later ones join the list until it runs.
        if (pending.isEmpty()) {
            Gdx.app.postRunnable(this::flush);
        }
        // Identity comparison, so two equal but distinct objects are both queued.
        if (!pending.contains(storage, true)) {
            pending.add(storage);
        }
    }

    synchronized void save(Storage<?> storage) {
        // Removing first lets flush's loop shrink by one per save, and makes storeNow drop a
        // pending save of the same object.
        pending.removeValue(storage, true);
        // toJson uses the runtime class, so subclass fields are stored too.
        preferences().putString(storage.getClass().getName(), gson.toJson(storage));
        preferences().flush();
    }

    /**
     * Saves every pending object.
     */
    private synchronized void flush() {
        while (!pending.isEmpty()) {
            // save removes the object peeked, so the loop ends once the list is empty.
            save(pending.peek());
        }
    }

    private Preferences preferences() {
        if (preferences == null) {
            preferences = GdxReflectiveHelper.getPreferences(CommonsConfig.getInstance().getPackageName() + ".storage");
        }
        return preferences;
    }

    @Override
    public void pause() {
        // Pending objects are written before the app goes to the background.
        flush();
    }

    @Override
    public void dispose() {
        flush();
    }
}
