/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): hands events to Flurry
 * Analytics on Android; elsewhere they are dropped.
 */
package org.robovm.pods.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

public class FlurryEventTracker extends EventTracker {
    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        if (Platform.getType() == PlatformType.Android) {
            FlurryAgent.logEvent(eventName, toStrings(properties));
        }
    }
}
