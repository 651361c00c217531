package com.belnotix.wordgame;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belnotix.commons.scene.dialogs.Dialog;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.WordStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the Android app here (README): the real AndroidLauncher on the stand-in device (Robolectric), played
 * as a player does at the first start: the splash, the main menu, Play, the consent dialog, the game screen, where the
 * tutorial is closed and a word is spelled. Prints what each step shows. Its name is outside surefire's default
 * includes, so it runs only when asked for: mvn -q test -Dtest=AndroidRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidRun {

    /**
     * Runs the whole first start on one device and prints each step. A failed wait stops the run
     * with an AssertionError instead of printing the rest.
     */
    @Test
    public void run() throws Exception {
        System.out.println("Launching AndroidLauncher on the stand-in device (" + StandInDevice.WIDTH + "x"
                + StandInDevice.HEIGHT + ")");
        StandInDevice device = LaunchSupport.start();
        show("After the splash");

        MainMenuScreen menu = LaunchSupport.screen();
        LaunchSupport.tap(device, ReflectionHelpers.<Actor>getField(menu, "playButton"));
        show("Play tapped");
        PrivacyConsentDialog consent = DialogManager.getInstance().getDialog(PrivacyConsentDialog.class);
        // Consent is tapped only when its dialog is up, so the run goes on whether Play led to the
        // dialog or straight to the game.
        if (consent.isShown()) {
            LaunchSupport.tap(device, ReflectionHelpers.<Actor>getField(consent, "acceptButton"));
            show("Consent accepted");
        }
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof GameScreen);
        // Two seconds of frames (30 are half a second), so the first level and its tutorial are on
        // screen before the next step.
        device.frames(120);
        show("In the game");
        // Back closes the tutorial, then half a second passes before the board is read.
        device.key(KeyEvent.KEYCODE_BACK).frames(30);
        show("Back pressed");

        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        // The level's first word, spelled by dragging across its letters.
        WordStatus word = progress.getWordStatuses().get(0);
        LaunchSupport.spell(device, word.word);
        // The word's completed flag, read after the drag, shows whether the game took the spelled
        // word.
        show("Spelled " + word.word + " on the letters " + progress.getCharacters() + " (found: " + word.completed + ")");
        // Resets the static state, so another test in the same JVM starts fresh.
        LaunchSupport.stop(device);
        System.out.println("Closed.");
    }

    /**
     * Prints the screen, the dialogs on the dialog stage and, in the game only, the level, the
     * word count and the credits.
     */
    private static void show(String step) {
        StringBuilder dialogs = new StringBuilder();
        for (Actor actor : DialogManager.getInstance().getStage().getActors()) {
            if (actor instanceof Dialog) {
                // Only the first dialog gets the ", dialog " prefix. Two dialogs print as ",
                // dialog PauseDialog, SettingsDialog".
                dialogs.append(dialogs.length() == 0 ? ", dialog " : ", ").append(actor.getClass().getSimpleName());
            }
        }
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        System.out.println(step + ": " + LaunchSupport.screen().getClass().getSimpleName() + dialogs
                + (LaunchSupport.screen() instanceof GameScreen ? ", level " + progress.level() + ", "
                + progress.getWordStatuses().size() + " words, " + PlayerStatus.getInstance().getAvailableCredits()
                + " credits" : ""));
    }
}
