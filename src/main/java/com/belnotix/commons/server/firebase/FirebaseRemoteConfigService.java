package com.belnotix.commons.server.firebase;

import com.belnotix.commons.ServerConfig;

import org.robovm.pods.Callback1;

/**
 * Firebase Remote Config for ServerConfig, made by Platform for the running platform. The keys are
 * the field names of the config class and its field values the defaults.
 */
public interface FirebaseRemoteConfigService {

    /**
     * Call before fetch or getValue, so keys not fetched yet still have values.
     */
    void setDefaults(Class<? extends ServerConfig> configClass);

    /**
     * Fetches the values (cached up to cacheExpirationSeconds), copies them into the target's
     * fields and stores it; done gets the target, or null when the fetch failed.
     */
    void fetch(ServerConfig target, long cacheExpirationSeconds, Callback1<ServerConfig> done);

    <T> T getValue(String key, Class<T> type);
}
