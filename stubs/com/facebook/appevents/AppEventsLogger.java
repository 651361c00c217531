/*
 * Stand-in for the Facebook SDK's AppEventsLogger: there is no Facebook analytics here, so
 * activating app events and logging events are accepted and nothing is kept.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
