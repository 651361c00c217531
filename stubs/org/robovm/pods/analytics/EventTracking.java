/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): what takes an event,
 * with its properties and extra objects for the trackers (a purchase's "transaction").
 */
package org.robovm.pods.analytics;

import java.util.Map;

public interface EventTracking {
    void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo);
}
