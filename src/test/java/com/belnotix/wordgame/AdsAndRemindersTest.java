/*
 * Drives a launched game on a StandInDevice through LaunchSupport to check AdManager's
 * interstitial rules and banner, and the alarms scheduled when the app pauses. Time rules are
 * tested by rewriting AdManager's private timestamps with back(), so no test waits real minutes.
 * lastInterstitial() reads the last show time, which tells whether a call showed an ad. Each test
 * starts as a returning player, and tearDown stops the device through LaunchSupport.
 */
package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.notifications.PushNotifications;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.LevelSelectScreen;
import com.belnotix.wordgame.status.PlayerStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.ads.AdNetwork;

/** The running game's ads and reminders: interstitials by level and time, the banner, the notification schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AdsAndRemindersTest {
    private StandInDevice device;

    @After
    public void tearDown() {
        LaunchSupport.stop(device);
    }

    /** Moves the time AdManager keeps in the field (when the last interstitial showed, when the app paused) back. */
    private static long back(String field, long millis) {
        // The stored time becomes now minus millis, so back(field, 50_000) makes the event 50 s
        // old; the value is returned for comparison later.
        long time = System.currentTimeMillis() - millis;
        ReflectionHelpers.setField(AdManager.getInstance(), field, time);
        return time;
    }

    private static long lastInterstitial() {
        return ReflectionHelpers.getField(AdManager.getInstance(), "lastInterstitialTime");
    }

    @Test
    public void interstitialsFollowTheLevelsAndTheirDelaysAndTheBannerShowsInTheGameUntilAdsAreRemoved() throws Exception {
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        AdManager ads = AdManager.getInstance();
        // The wait lasts until the network is set up and a banner has height, so the ad calls
        // below act on a ready manager.
        LaunchSupport.await(device, () -> ads.isNetworkSetup(AdNetwork.AdMob) && ads.getBannerHeight() > 0);

        StringBuilder levels = new StringBuilder();
        for (int level = 1; level <= 22; level++) {
            levels.append(ads.shouldShowInterstitial(level) ? level + " " : "");
        }
        // The levels that qualify are spaced 3 apart up to 13 and 2 apart up to 19, and then every
        // level qualifies.
        assertEquals("7 10 13 15 17 19 20 21 22 ", levels.toString());
        long start = System.currentTimeMillis();
        ads.showInterstitial();
        assertTrue(lastInterstitial() >= start);
        // Right after a show, level 7 no longer qualifies because the last show is too recent.
        assertFalse(ads.shouldShowInterstitial(7));
        // None within 50 s of the last one.
        long shown = back("lastInterstitialTime", 49_000);
        // At 49 s the last show is still too recent, so showInterstitial leaves the time
        // unchanged; once it is 50 s old, level 7 qualifies again.
        device.frames(2);
        ads.showInterstitial();
        assertEquals(shown, lastInterstitial());
        back("lastInterstitialTime", 50_000);
        assertTrue(ads.shouldShowInterstitial(7));

        // A return after 10 minutes away shows one; a shorter absence does not.
        start = System.currentTimeMillis();
        device.pause();
        // An absence of 599 s shows nothing on resume, while 600 s shows an interstitial and moves
        // lastInterstitial past start.
        back("pausedAt", 599_000);
        device.resume();
        assertTrue(lastInterstitial() < start);
        device.pause();
        back("pausedAt", 600_000);
        device.resume();
        assertTrue(lastInterstitial() >= start);

        // The banner height drops to 0 on the level select screen and rises above 0 again on the
        // game screen.
        ScreenManager.getInstance().changeScreen(LevelSelectScreen.class, Transition.none, 0);
        LaunchSupport.await(device, () -> ads.getBannerHeight() == 0);
        ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.none, 0);
        LaunchSupport.await(device, () -> ads.getBannerHeight() > 0);

        // After removeAds the banner stays at height 0, and even a last show 60 s ago does not
        // qualify; showInterstitial then leaves the time at least 60 s old.
        ads.removeAds();
        device.frames(2);
        assertEquals(0, ads.getBannerHeight(), 0);
        back("lastInterstitialTime", 60_000);
        assertFalse(ads.shouldShowInterstitial(7));
        ads.showInterstitial();
        assertTrue(System.currentTimeMillis() - lastInterstitial() >= 60_000);
    }

    @Test
    public void leavingTheAppSchedulesFourGameRemindersAndTheBonusOnlyWhileNotificationsAreOn() throws Exception {
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // A pause before notifications are turned on schedules nothing.
        device.pause();
        assertNull(alarms.peekNextScheduledAlarm());
        device.resume();

        PushNotifications.setNotificationsOn(true);
        device.frames(2);
        // The bonus is collected just before the pause, and the earliest of the five alarms, due
        // after 86400 s, carries a bonus id from bonus1 to bonus3.
        PlayerStatus.getInstance().getRewardStatus().getBonus().collectBonus();
        long now = System.currentTimeMillis();
        device.pause();
        // A TreeMap keyed by seconds until due sorts the alarms by time; two alarms due in the
        // same second would share one entry and fail the size check.
        Map<Long, String> due = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            due.put((alarm.getTriggerAtMs() - now) / 1000, shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
        }
        // After the first day, each delay is a multiple of 233280 s: 233280 = 2.7 × 86400, and the
        // next three are twice, three times and four times that value.
        long[] seconds = {86400, 233280, 466560, 699840, 933120};
        assertEquals(seconds.length, due.size());
        int i = 0;
        for (long at : due.keySet()) {
            // Each delay may be up to 5 s off, which covers the time between reading now and the
            // pause scheduling the alarms.
            assertEquals(seconds[i++], at, 5);
        }
        List<String> ids = new ArrayList<>(due.values());
        // The earliest alarm is the bonus; the remaining four are the game reminders, compared as
        // a set because their order is not checked.
        assertTrue(ids.remove(0).matches("bonus[123]"));
        assertEquals(Set.of("game1", "game2", "game3", "game4"), new HashSet<>(ids));

        // Back in the game the reminders go; with notifications off none come again.
        device.resume();
        assertNull(alarms.peekNextScheduledAlarm());
        PushNotifications.setNotificationsOn(false);
        // frames(2) returns the device, so pause chains onto it; with notifications off, this
        // pause schedules nothing.
        device.frames(2).pause();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
