/*
 * Sets up Android and consent, fires four game events through Events and checks, in order, the
 * event names and parameter maps that AppLovinEventService.events recorded, with parameters in
 * alphabetical key order.
 */
package com.belnotix.wordgame.events;

import static org.junit.Assert.assertEquals;

import com.applovin.sdk.AppLovinEventService;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.wordgame.status.LevelTracker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.mobile.SocialNetwork;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    public void gameEventsReachTheTrackersThroughEventManager() {
        CommonsTestSupport.android();
        CommonsTestSupport.consent();
        // The constructor's 12, DE and 300 come back as level_id, language and startCredits;
        // hintsUsed is set to 2 and every field left untouched is expected as zero.
        LevelTracker tracker = new LevelTracker(12, Language.DE, 300);
        tracker.hintsUsed = 2;
        Events.levelEnded(tracker);
        Events.signUp(SocialNetwork.Facebook);
        Events.usedHint();
        Events.adOptionSelected(ConsentStatus.NONE);
        assertEquals(List.of("level {creditsUsed=0, duration=0.0, endCredits=0, hintsUsed=2, language=DE, level_id=12,"
                + " shuffles=0, startCredits=300}", "registration {network=Facebook}", "Used_Hint {}",
                "Ad_Option_Selected {status=NONE}"), AppLovinEventService.events);
    }
}
