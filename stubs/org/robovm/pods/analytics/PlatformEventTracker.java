/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): a tracker whose work is
 * done by the platform's class "Android" + its own simple name, in its package, an EventTracking.
 * Where there is no such class (off Android), events are dropped.
 */
package org.robovm.pods.analytics;

import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

public class PlatformEventTracker extends EventTracker {
    private EventTracking platformTracker;

    public PlatformEventTracker() {
        if (Platform.getType() == PlatformType.Android) {
            String name = getClass().getPackage().getName() + ".Android" + getClass().getSimpleName();
            try {
                platformTracker = (EventTracking) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // No platform tracker: events are dropped.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create " + name, e);
            }
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        if (platformTracker != null) {
            platformTracker.trackEvent(eventName, properties, extraInfo);
        }
    }
}
