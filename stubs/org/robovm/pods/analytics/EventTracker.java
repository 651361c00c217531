/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): the base of the event
 * trackers, and with(...), one tracker that hands each event to several.
 */
package org.robovm.pods.analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.billing.Transaction;

public abstract class EventTracker implements EventTracking {

    public static EventTracker with(EventTracker... trackers) {
        return new EventTracker() {
            @Override
            public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
                for (EventTracker tracker : trackers) {
                    tracker.trackEvent(eventName, properties, extraInfo);
                }
            }
        };
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * The fields of params are the event's properties, by field name; a Transaction goes to the
     * extra info instead, under its field name.
     */
    public void trackEvent(String eventName, Object params) {
        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> extraInfo = new HashMap<>();
        for (Class<?> type = params.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(params);
                        (value instanceof Transaction ? extraInfo : properties).put(field.getName(), value);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Could not read " + field, e);
                    }
                }
            }
        }
        trackEvent(eventName, properties, extraInfo);
    }

    /**
     * The properties as texts, for the SDKs that take texts.
     */
    protected static Map<String, String> toStrings(Map<String, ?> properties) {
        Map<String, String> strings = new HashMap<>();
        properties.forEach((key, value) -> strings.put(key, String.valueOf(value)));
        return strings;
    }
}
