/*
 * Holds remote-configurable settings as a persisted singleton, backed by a Firebase remote config
 * service. getInstance builds it once: it resolves the subclass from CommonsConfig and gives that
 * class to the service as defaults. It then loads a stored copy from StorageManager or constructs
 * a fresh one by reflection. refresh fetches into the instance and keeps a self-rescheduling timer
 * alive, calling onRefresh after each fetch. getInstance must run before refresh or getValue,
 * since only it sets the static service.
 */
package com.belnotix.commons;

import com.belnotix.commons.server.firebase.FirebaseRemoteConfigService;
import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.TimerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.robovm.pods.Platform;

public abstract class ServerConfig extends Storage<ServerConfig> {

    private static ServerConfig instance;
    /**
     * Assigned only inside getInstance, when no instance exists yet.
     */
    private static FirebaseRemoteConfigService service;

    private static final String TAG = ServerConfig.class.getSimpleName();

    // seconds
    protected float configRefreshInterval = 600;
    protected float dataReloadInterval = 3600;
    protected float dataStoreInterval = 120;
    protected boolean sharingEnabled = true;

    /**
     * Guards scheduleRefresh so at most one timer is pending at a time.
     */
    private transient boolean refreshScheduled;

    protected ServerConfig() {
    }

    public static <T extends ServerConfig> T getInstance() {
        if(instance == null) {
            // The concrete subclass comes from CommonsConfig, and both the service defaults and
            // the StorageManager lookup use it.
            Class configClass = CommonsConfig.getInstance().getServerConfigClass();
            service = Platform.getPlatform().getInstance(FirebaseRemoteConfigService.class);
            service.setDefaults(configClass);

            instance = (ServerConfig) StorageManager.getInstance().get(configClass);
            // With no stored copy a new one is built; if reflection fails newConfig returns null,
            // and the next getInstance call tries again.
            if(instance == null) {
                instance = newConfig();
            }
        }
        return (T) instance;
    }

    protected static <T extends ServerConfig> T newConfig() {
        ServerConfig tmpInstance = null;
        try {
            Constructor constructor = CommonsConfig.getInstance().getServerConfigClass().getDeclaredConstructor();
            // Lets a subclass's protected or private no-argument constructor be called.
            constructor.setAccessible(true);
            tmpInstance = (ServerConfig) constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // Failures are only printed, and the caller receives null.
            e.printStackTrace();
        }
        return (T) tmpInstance;
    }

    public float getDataReloadInterval() {
        return dataReloadInterval;
    }

    public float getDataStoreInterval() {
        return dataStoreInterval;
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    /**
     * Each fetch schedules the next one: every configRefreshInterval seconds (600 by default) on
     * success, or after 60 s on failure. Calling it again fetches at once but starts no second chain.
     */
    public void refresh() {
        // The interval is cast to whole seconds, so 600.9 becomes 600.
        service.fetch(this, (long) configRefreshInterval, (result) -> {
            float refreshInterval = configRefreshInterval;
            if (result == null) {
                Debug.err(TAG, "Failed to fetch remote config. Retry...");
                refreshInterval = 60;
            } else {
                Debug.log(TAG, "Updated config values!");
            }

            // onRefresh also runs after a failed fetch, with null, so overrides must handle a null
            // argument.
            onRefresh(result);
            scheduleRefresh(refreshInterval);
        });
    }

    /**
     * Schedules the next refresh unless one is scheduled already.
     */
    private void scheduleRefresh(float delaySeconds) {
        if (!refreshScheduled) {
            refreshScheduled = true;
            TimerUtils.schedule(() -> {
                // The flag is cleared before refresh, so the next fetch's callback can schedule
                // again.
                refreshScheduled = false;
                refresh();
            }, delaySeconds);
        }
    }

    protected <T extends ServerConfig> void onRefresh(T config) {
    }

    /**
     * Reads straight from the service, not from this object's fields.
     */
    public <T> T getValue(String key, Class<T> tClass) {
        return service.getValue(key, tClass);
    }
}
