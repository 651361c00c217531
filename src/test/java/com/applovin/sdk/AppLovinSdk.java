package com.applovin.sdk;

import android.content.Context;

/**
 * A test's AppLovin SDK (the app reaches it only by reflection): its event service keeps the events.
 */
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
