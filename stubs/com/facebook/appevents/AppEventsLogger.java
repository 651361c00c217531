/*
 * Stand-in for the Facebook SDK's AppEventsLogger: there is no Facebook analytics here, so
 * activating app events is accepted and nothing is kept.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
