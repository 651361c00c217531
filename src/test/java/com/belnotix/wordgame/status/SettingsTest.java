/*
 * Checks that Settings persists across a restart. A first StandInDevice session sets the game
 * mode, the started, tutorial, invite and notification state, a LevelTracker and a leaderboard. It
 * changes the handed-over tracker afterwards and renders one frame before closing. The
 * StorageManager and Settings singletons are then cleared, and a second session reads everything
 * back into a new Settings instance.
 */
package com.belnotix.wordgame.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.wordgame.StandInDevice;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.social.LeaderboardEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SettingsTest {
    @After
    public void tearDown() {
        // Settings is a static singleton; clearing it makes the next test load from storage again.
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
        CommonsTestSupport.reset();
    }

    @Test
    public void settingsSurviveARestart() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        Settings settings = Settings.getInstance();
        // A fresh Settings starts in CrossWord mode with the game not started.
        assertEquals(GameMode.CrossWord, settings.getGameMode());
        assertFalse(settings.isGameStarted());
        settings.setGameMode(GameMode.Board);
        settings.setGameStarted();
        // Tutorial flags are kept per boolean key: only the false one is set, so after the restart
        // hasShowedTutorial(true) stays false.
        settings.setShowedTutorial(false);
        // askedForInvite both counts the ask and stamps its time, and both are checked after the
        // restart.
        settings.askedForInvite();
        settings.setNotificationsOn(true);
        LevelTracker tracker = new LevelTracker(4, Language.DE, 120);
        settings.setLevelTracker(tracker);
        LeaderboardEntry friend = new LeaderboardEntry();
        friend.facebookId = "f1";
        friend.setLevel(9);
        List<LeaderboardEntry> board = new ArrayList<>(List.of(friend));
        settings.setLeaderboard(board);
        // The game changes the tracker it handed over; the next save takes that along.
        tracker.hintsUsed++;
        // The hint counter changed after setLevelTracker reads back as 1, so the tracker's state
        // is taken when the save runs, not when it was handed over.
        device.frames(1);
        device.close();

        // Both singletons are cleared so the second session reads from persisted storage rather
        // than from objects still in memory.
        ReflectionHelpers.setStaticField(StorageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
        device = StandInDevice.start(new ApplicationAdapter() { });
        Settings restored = Settings.getInstance();
        assertNotSame(settings, restored);
        assertEquals(GameMode.Board, restored.getGameMode());
        assertTrue(restored.isGameStarted());
        assertTrue(restored.hasShowedTutorial(false));
        assertFalse(restored.hasShowedTutorial(true));
        assertEquals(1, restored.getInviteAsks());
        // The last ask time is kept in System.currentTimeMillis terms; a minute of slack covers
        // the test's own run time.
        assertTrue(System.currentTimeMillis() - restored.getLastInviteAsk() < 60_000);
        assertTrue(restored.areNotificationsOn());
        // Turning notifications on is stored apart from having asked for them.
        assertFalse(restored.hasAskedForNotifications());
        assertEquals(4, restored.getLevelTracker().level);
        assertEquals(Language.DE, restored.getLevelTracker().language);
        assertEquals(1, restored.getLevelTracker().hintsUsed);
        assertEquals("f1", restored.getLeaderboard().get(0).facebookId);
        assertEquals(9, restored.getLeaderboard().get(0).getLevel());
        device.close();
    }
}
