/*
 * Stand-in for the AppLovin SDK's AppLovinSdk (AndroidAppLovinEventTracker reaches it by
 * reflection): one instance, whose event service keeps the events it is given.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinEventService eventService = new AppLovinEventService();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
