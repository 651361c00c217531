/*
 * Stand-in for the AppLovin SDK's AppLovinEventService: no analytics service takes the events;
 * each is kept as "name {parameters in key order}", for a test to read.
 */
package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppLovinEventService {
    public static final List<String> events = new ArrayList<>();

    public void trackEvent(String name, Map<String, String> parameters) {
        events.add(name + " " + new TreeMap<>(parameters));
    }

    /**
     * Ignores the Intent, unlike the SDK.
     */
    public void trackInAppPurchase(Intent purchase, Map<String, String> parameters) {
        events.add("purchase " + parameters);
    }
}
