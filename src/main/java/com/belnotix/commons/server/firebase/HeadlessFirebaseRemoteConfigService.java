/*
 * Stands in for remote config where there is no remote source. setDefaults builds a config through
 * its no-argument constructor and keeps each instance field's value by name. getValue hands those
 * values back, and fetch returns the target unchanged.
 */
package com.belnotix.commons.server.firebase;

import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.storage.Storage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Remote config off Android, where there is no remote source: the values are the defaults, and a
 * fetch finds nothing newer than the target holds.
 */
public class HeadlessFirebaseRemoteConfigService implements FirebaseRemoteConfigService {

    private final Map<String, Object> defaults = new HashMap<>();

    @Override
    public void setDefaults(Class<? extends ServerConfig> configClass) {
        try {
            Constructor<? extends ServerConfig> constructor = configClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            ServerConfig config = constructor.newInstance();
            // Climbs from the config class through its superclasses and stops at Storage, so
            // inherited config fields count as defaults but Storage's own fields do not.
            for (Class<?> type = configClass; type != Storage.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Skips any field that is static or transient, so only instance state becomes
                    // a default.
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        defaults.put(field.getName(), field.get(config));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read the defaults of " + configClass, e);
        }
    }

    @Override
    public void fetch(ServerConfig target, long cacheExpirationSeconds, Callback1<ServerConfig> done) {
        // Nothing is copied or stored, so done always gets the non-null target, never the failure
        // null.
        done.invoke(target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, Class<T> type) {
        // The type only drives the cast, so a key with no default gives null.
        return (T) defaults.get(key);
    }
}
