package com.belnotix.commons.events;

import static org.junit.Assert.assertEquals;

import com.applovin.sdk.AppLovinEventService;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.util.Debug;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    static class LevelEnd {
        String levelName = "7";
        int stars = 3;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        Debug.setCustomAlwaysLogger(null);
        AppLovinEventService.events.clear();
        CommonsTestSupport.reset();
    }

    @Test
    public void eventsReachTheTrackersOnceConsentIsGiven() {
        CommonsTestSupport.android();
        EventManager events = EventManager.getInstance();
        events.logEvent("Level End", new LevelEnd());
        assertEquals(List.of(), AppLovinEventService.events);

        RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.privacy.prefs", 0).edit()
                .putString("consent_data", "{\"timestamp\":1,\"version\":\"1\",\"status\":\"PERSONALIZED_ADS\"}").commit();
        ReflectionHelpers.setStaticField(PrivacyManager.class, "instance", null);
        events.logEvent("Level End", new LevelEnd());
        events.logEvent("Game Over");
        assertEquals(List.of("level {level_id=7, stars=3}", "Game_Over {}"), AppLovinEventService.events);
    }
}
