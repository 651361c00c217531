/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): hands events to Fabric
 * Answers as custom events on Android; elsewhere they are dropped.
 */
package org.robovm.pods.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

public class FabricEventTracker extends EventTracker {
    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        if (Platform.getType() == PlatformType.Android) {
            CustomEvent event = new CustomEvent(eventName);
            toStrings(properties).forEach(event::putCustomAttribute);
            Answers.getInstance().logCustom(event);
        }
    }
}
