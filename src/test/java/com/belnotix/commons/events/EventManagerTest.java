/*
 * Checks that EventManager passes logged events to AppLovin only after consent, and how event
 * names and fields are translated on the way.
 */
package com.belnotix.commons.events;

import static org.junit.Assert.assertEquals;

import com.applovin.sdk.AppLovinEventService;
import com.belnotix.commons.CommonsTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    /**
     * Its fields become event parameters; the expected output shows the event reported as level
     * and levelName reported as level_id.
     */
    static class LevelEnd {
        String levelName = "7";
        int stars = 3;
    }

    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    public void eventsReachTheTrackersOnceConsentIsGiven() {
        CommonsTestSupport.android();
        EventManager events = EventManager.getInstance();
        events.logEvent("Level End", new LevelEnd());
        // The event logged before consent is dropped rather than queued, because only the two
        // later events appear after consent.
        assertEquals(List.of(), AppLovinEventService.events);

        CommonsTestSupport.consent();
        events.logEvent("Level End", new LevelEnd());
        events.logEvent("Game Over");
        assertEquals(List.of("level {level_id=7, stars=3}", "Game_Over {}"), AppLovinEventService.events);
    }
}
