package com.belnotix.wordgame;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.screens.AbstractScreen;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.storage.SecurePreferences;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Point;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.Grid;
import com.belnotix.wordgame.screens.SplashScreen;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.game.Letter;
import com.belnotix.wordgame.screens.game.LetterBox;
import com.belnotix.wordgame.status.Settings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.FirebaseServer;

/**
 * Starts the real AndroidLauncher on the stand-in device, as the player's tap on the app icon does, with its Firebase
 * URLs on a stand-in server of its own; taps actors where the player sees them. Used by the launcher tests and
 * AndroidRun.
 */
public final class LaunchSupport {
    /**
     * Shared by all launches in a test. start creates it only when it is null, so a test can set
     * up its own before start. stop stops it and clears it.
     */
    public static FirebaseServer server;

    private LaunchSupport() {
    }

    /** Launches with the intent's extras (name, value pairs) and plays frames until the splash screen is gone. */
    public static StandInDevice start(String... extras) throws IOException, InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
        // The extras come as name, value pairs. ("type", "coins", "amount", "50") gives two string
        // extras. An odd count throws on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(intent);
    }

    /** Launches with the intent and plays frames until the splash screen is gone. */
    public static StandInDevice start(Intent intent) throws IOException, InterruptedException {
        CommonsTestSupport.android();
        // A server the test created before start is kept, together with any data the test put in
        // it.
        if (server == null) {
            server = new FirebaseServer(0);
        }
        // Gdx.app left from another run would make the launcher reset the singletons (and this config).
        Gdx.app = null;
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        // Set after Gdx.app is cleared, since the launcher's reset would otherwise undo these
        // URLs.
        config.databaseUrl = server.getUrl();
        config.cloudFunctionsUrl = server.getUrl() + "/functions";
        // The device plays the game's music files (taken as ten minutes long: no loop comes round in a run).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInDevice device = StandInDevice.launch(AndroidLauncher.class, intent);
        // Waits until a screen other than the splash is active, then plays one more second of
        // frames.
        await(device, () -> !(screen() instanceof SplashScreen));
        return device.frames(60);
    }

    /** A player who has consented and has played before; the tutorials, ad options and reminders offered once are behind them. */
    public static void returningPlayer() {
        CommonsTestSupport.consent();
        Settings.getInstance().setGameStarted();
        // The boolean picks the tutorial: true is the welcome tutorial and false is the hints
        // tutorial. Both are marked as shown.
        Settings.getInstance().setShowedTutorial(true);
        Settings.getInstance().setShowedTutorial(false);
        Settings.getInstance().setAskedForNotifications();
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        // The key is read from AdManager's own constant, so the flag lands where the game reads
        // it.
        preferences.putBoolean(ReflectionHelpers.getStaticField(AdManager.class, "ASKED_TO_REMOVE_ADS"), true);
        // Written out now, before the launch reads it.
        preferences.flush();
    }

    /** The screen shown (or being shown). */
    public static <T extends AbstractScreen> T screen() {
        // An unchecked cast: a T that does not match the active screen fails with
        // ClassCastException where the result is assigned.
        return ScreenManager.getInstance().getActiveScreen();
    }

    /** Plays frames until the condition holds (at most 20 s of frames; the asset loader's thread gets time too). */
    public static StandInDevice await(StandInDevice device, BooleanSupplier condition) throws InterruptedException {
        // At most 1250 frames, about 20 s at 60 frames a second. Each frame is followed by a 2 ms
        // sleep for the loader thread. The condition is checked once more after the loop and fails
        // the test if it still does not hold.
        for (int i = 0; i < 1250 && !condition.getAsBoolean(); i++) {
            device.frames(1);
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
        return device;
    }

    /** The actor's point at (fx, fy) of its size, in device pixels (y down). */
    public static Vector2 point(Actor actor, float fx, float fy) {
        Vector2 stage = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
        // Stage y counts up from the bottom, the device's y counts down. On a device HEIGHT tall,
        // stage y 100 becomes HEIGHT - 100.
        return new Vector2(stage.x, StandInDevice.HEIGHT - stage.y);
    }

    /** Taps the actor's centre and plays half a second of frames. */
    public static StandInDevice tap(StandInDevice device, Actor actor) {
        Vector2 p = point(actor, 0.5f, 0.5f);
        return device.tap(p.x, p.y).frames(30);
    }

    /** Drags across the letters of the word as the player sees them, on either letter box. */
    public static StandInDevice spell(StandInDevice device, String word) {
        LetterBox box = ScreenManager.getInstance().<GameScreen>getScreen(GameScreen.class).getLetterBox();
        Array<Letter> path = new Array<>();
        // On the circle, each character takes the first letter with that character not yet on the
        // path. Identity is compared, so "ALL" uses two different L tiles. A character with no
        // free tile adds nothing.
        if (box instanceof CircleLetterBox) {
            for (char c : word.toCharArray()) {
                for (Letter letter : ((CircleLetterBox) box).getLetters()) {
                    if (letter.getCharacter() == c && !path.contains(letter, true)) {
                        path.add(letter);
                        break;
                    }
                }
            }
        } else {
            // On the board, the grid finds the word's cells. The letter array is indexed by row,
            // then column, hence [p.y][p.x].
            Letter[][] letters = ReflectionHelpers.getField(box, "letterArray");
            for (Point p : ReflectionHelpers.<Grid>getField(box, "boardGrid").findSequence(word)) {
                path.add(letters[p.y][p.x]);
            }
        }
        // Flat x, y pairs in drag order: three letters give six floats.
        float[] points = new float[path.size * 2];
        for (int i = 0; i < path.size; i++) {
            Vector2 p = point(path.get(i), 0.5f, 0.5f);
            points[i * 2] = p.x;
            points[i * 2 + 1] = p.y;
        }
        // A second and a half of frames after the drag, so the game can finish handling the word.
        return device.drag(points).frames(90);
    }

    /** Ends the app and forgets what the run left in static state; the device's stored data goes with the test. */
    public static void stop(StandInDevice device) {
        // device is null when the test never started one. The static resets below run anyway.
        if (device != null) {
            device.close();
            // The launcher's own reset of every singleton it knows (quietly: it names each one).
            PrintStream out = System.out;
            // The output is silenced only for this one call and restored afterwards.
            System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            ReflectionHelpers.callInstanceMethod(device.activity(), "resetSingletons");
            System.setOut(out);
        }
        CommonsTestSupport.reset();
        // The game's pooled actors stay in libGDX's shared pools.
        ReflectionHelpers.<ObjectMap<?, ?>>getStaticField(Pools.class, "typePools").clear();
        // Cleared so the next start does not make the launcher reset its singletons and the
        // Firebase config.
        Gdx.app = null;
        if (server != null) {
            // Cleared after stopping, so the next start creates a new server.
            server.stop();
            server = null;
        }
    }
}
