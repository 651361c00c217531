package com.belnotix.wordgame.desktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Timer;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.AndroidApplication;
import com.belnotix.wordgame.LaunchSupport;
import com.belnotix.wordgame.StandInDevice;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.game.Letter;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.util.TestLevels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The desktop start's arguments, and the steps of its tools that need no window, run in the game started on the
 * stand-in device (no GL here: the pictures themselves are taken in the desktop window).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DesktopLauncherTest {
    private StandInDevice device;

    @After
    public void tearDown() {
        // The device is null when the test never started the game, as in the parse test.
        if (device != null) {
            // The tools' later steps (a picture, the exit) do not run after the test.
            Timer.instance().clear();
        }
        LaunchSupport.stop(device);
        // parse() and afterStart() change static state that would otherwise leak into the next
        // test.
        Debug.setSuperUser(false);
        ReflectionHelpers.setStaticField(Debug.class, "serverDisabled", false);
    }

    @Test
    public void argumentsTurnOnTheSuperUserAndNameOneTool() {
        // With no arguments, parse() names no tool and leaves the super user off.
        assertNull(DesktopLauncher.parse());
        assertFalse(Debug.isSuperUser());
        assertNull(DesktopLauncher.parse("su=true"));
        assertTrue(Debug.isSuperUser());
        assertNotNull(DesktopLauncher.parse("screenshots", "EN", "phone"));
        assertNotNull(DesktopLauncher.parse("video", "DE"));
        // Refused in turn: screenshots without a device, video without a language, a lowercase
        // language, su without a value, and a misspelled tool name.
        for (String[] wrong : new String[][] {{"screenshots", "EN"}, {"video"}, {"video", "en"}, {"su"}, {"screenshot", "EN", "phone"}}) {
            try {
                DesktopLauncher.parse(wrong);
                fail(String.join(" ", wrong));
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    /** The game of a returning player is started and shown; the tool is handed to the start as the launcher does. */
    private GameScreen startWith(String... args) throws Exception {
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        // The game shows a bigger level than the tools' samples.
        PlayerStatus.getInstance().getLevelProgress().setLevel(4);
        LaunchSupport.<GameScreen>screen().loadCurrentLevel();
        // Sixty frames, about a second of the clock, let the game screen settle before the tool
        // takes over.
        device.frames(60);
        DesktopLauncher.afterStart(DesktopLauncher.parse(args));
        device.frames(1);
        // Every tool sets the same game mode, credits, ads and server connection.
        assertEquals(GameMode.CrossWord, Settings.getInstance().getGameMode());
        assertEquals(1408, PlayerStatus.getInstance().getAvailableCredits());
        assertFalse(AdManager.getInstance().areAdsOn());
        assertTrue(Debug.isServerConnectionDisabled());
        return LaunchSupport.screen();
    }

    @Test
    public void screenshotsSetTheStoreSceneUpThenShowTheMenuForTheFirstPicture() throws Exception {
        startWith("screenshots", "DE", "phone");
        assertEquals(Language.DE, Localization.getInstance().getLanguage());

        // The menu is only shown after the tools' set-up, so the test waits for it.
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof MainMenuScreen);
        MainMenuScreen menu = LaunchSupport.screen();
        assertFalse(ReflectionHelpers.<Actor>getField(menu, "facebookButton").isVisible());
    }

    @Test
    public void videoSetsItsSceneUpWithTheSampleLevelsInPlaceOfTheGamesLevel() throws Exception {
        GameScreen game = startWith("video", "EN");
        assertFalse(AudioManager.getInstance().isMusicOn());
        assertTrue(AudioManager.getInstance().isSoundOn());

        Level level = TestLevels.getLevel1(Language.EN, true);
        // The tool loads its levels 3 s of the clock later (libGDX's Timer), however fast the frames run.
        Thread.sleep(3000);
        // The sample level counts as loaded once the word list holds as many words as it does.
        LaunchSupport.await(device, () -> game.isSpecificLevel() && game.getWordList().getWordCount() == level.getWords().length);
        device.frames(60);
        assertArrayEquals(TestLevels.getLevel2(Language.EN, true).getWords(),
                ReflectionHelpers.<Level>getField(game, "nextCustomLevel").getWords());
        // Only the sample level is shown: the game's level left no cells in the grid and no letters on the circle.
        int cells = 0;
        for (Letter[] row : ReflectionHelpers.<Letter[][]>getField(game.getWordList(), "grid")) {
            for (Letter cell : row) {
                cells += cell == null ? 0 : 1;
            }
        }
        // Every cell in the grid has one Letter child; equal counts mean no letters were left over
        // from the game's own level.
        assertEquals(cells, letters(game.getWordList()));
        CircleLetterBox box = game.getLetterBox();
        assertEquals(level.getCharacters().length(), box.getLetters().size);
        assertEquals(box.getLetters().size, letters(box));
    }

    private static int letters(Group group) {
        int count = 0;
        for (Actor child : group.getChildren()) {
            count += child instanceof Letter ? 1 : 0;
        }
        return count;
    }
}
