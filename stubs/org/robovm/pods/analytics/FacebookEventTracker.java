/*
 * Stand-in for org.robovm.pods.analytics (outside cross-platform library): hands events to Facebook
 * App Events on Android; elsewhere they are dropped.
 */
package org.robovm.pods.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.android.AndroidConfig;

public class FacebookEventTracker extends EventTracker {
    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        if (Platform.getType() == PlatformType.Android) {
            OnAndroid.log(eventName, toStrings(properties));
        }
    }

    /**
     * Apart, so that the tracker loads where Android's classes are missing (the desktop).
     */
    private static final class OnAndroid {
        static void log(String eventName, Map<String, String> properties) {
            Bundle bundle = new Bundle();
            properties.forEach(bundle::putString);
            AppEventsLogger.newLogger(AndroidConfig.getApplication()).logEvent(eventName, bundle);
        }
    }
}
