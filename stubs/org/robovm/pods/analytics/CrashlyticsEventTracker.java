/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): writes events as lines
 * of the Crashlytics log, which goes with the next crash report, on Android; elsewhere they are
 * dropped.
 */
package org.robovm.pods.analytics;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

public class CrashlyticsEventTracker extends EventTracker {
    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        if (Platform.getType() == PlatformType.Android) {
            Crashlytics.log(properties.isEmpty() ? eventName : eventName + " " + properties);
        }
    }
}
