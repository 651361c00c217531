package com.belnotix.commons.server.firebase;

import com.belnotix.commons.ServerConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Remote config over Firebase Remote Config on Android. The keys are the config class's field
 * names; a value is the text of a string field, else the field's JSON.
 */
public class AndroidFirebaseRemoteConfigService implements FirebaseRemoteConfigService {

    private final Gson gson = new Gson();
    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * The defaults are the stored fields of a new config object.
     */
    @Override
    public void setDefaults(Class<? extends ServerConfig> configClass) {
        Map<String, Object> defaults = new HashMap<>();
        // Gson drops null fields, so a field that is null in a new config gets no default key.
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(gson.fromJson("{}", configClass)).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            // Strings go in raw so getString returns their text; others as JSON, e.g. 5 as "5" and
            // [1,2] as "[1,2]".
            defaults.put(field.getKey(), value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : value.toString());
        }
        remoteConfig.setDefaults(defaults);
    }

    /**
     * Copies every value (fetched, else the default) into the target's fields and stores it.
     */
    @Override
    public void fetch(ServerConfig target, long cacheExpirationSeconds, Callback1<ServerConfig> done) {
        remoteConfig.fetch(cacheExpirationSeconds).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Only after activation does getString return the fetched values.
                remoteConfig.activateFetched();
                JsonObject values = new JsonObject();
                // An empty prefix lists every key, fetched or default.
                for (String key : remoteConfig.getKeysByPrefix("")) {
                    values.add(key, parse(remoteConfig.getString(key)));
                }
                target.update(gson.fromJson(values, target.getClass()));
                target.store();
                done.invoke(target);
            } else {
                // On failure the target is left as it was.
                done.invoke(null);
            }
        });
    }

    @Override
    public <T> T getValue(String key, Class<T> type) {
        return gson.fromJson(parse(remoteConfig.getString(key)), type);
    }

    /**
     * A value that is not JSON is a plain text.
     */
    private static JsonElement parse(String value) {
        try {
            return JsonParser.parseString(value);
        } catch (JsonSyntaxException e) {
            // Text that is not JSON becomes a string value, so a string field still gets it.
            return new JsonPrimitive(value);
        }
    }
}
