package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.level.Chapters;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.dialogs.GameCompletionDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.game.Letter;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.status.WordStatus;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Playing levels through the real AndroidLauncher: words dragged across the letters, level and chapter ends, hints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PlayTest {
    /**
     * Replaced when a test restarts the game; tearDown stops whichever device is current.
     */
    private StandInDevice device;

    @After
    public void tearDown() {
        LaunchSupport.stop(device);
    }

    /** A returning player starts the game, which is then at the level (at most the last one). */
    private LevelProgress startAt(int level) throws Exception {
        // The returning-player state is prepared before the launcher starts, so the first screen
        // is the game.
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        // Today's daily bonus is collected (from level 8 on the game offers it while it is due).
        PlayerStatus.getInstance().getRewardStatus().getBonus().collectBonus();
        if (level > 1) {
            // Clamped to the level count, so startAt(Integer.MAX_VALUE) opens the last level; the
            // screen is then reloaded and given 60 frames to show it.
            progress().setLevel(Math.min(level, LevelManager.getInstance().getLevelCount()));
            game().loadCurrentLevel();
            device.frames(60);
        }
        return progress();
    }

    private static LevelProgress progress() {
        // Not cached, because past the last level and after a restart this returns a different
        // object.
        return PlayerStatus.getInstance().getLevelProgress();
    }

    private static GameScreen game() {
        return LaunchSupport.screen();
    }

    private static int credits() {
        return PlayerStatus.getInstance().getAvailableCredits();
    }

    /** Spells every word of the level that is not found yet. */
    private void solve() {
        // Iterates a snapshot of the statuses; each status's completed flag is still read live, so
        // a word completed earlier in the loop is skipped.
        for (WordStatus status : List.copyOf(progress().getWordStatuses())) {
            if (!status.completed) {
                LaunchSupport.spell(device, status.word);
            }
        }
    }

    @Test
    public void crosswordWordsAreSpelledOnTheCircleAndTheLastOneLoadsTheNextLevel() throws Exception {
        LevelProgress progress = startAt(1);
        List<WordStatus> words = progress.getWordStatuses();
        int credits = credits();

        // Only the first two letters: a partial word must not count as found.
        LaunchSupport.spell(device, words.get(0).word.substring(0, 2));
        assertFalse(words.get(0).completed);
        LaunchSupport.spell(device, words.get(0).word);
        assertTrue(words.get(0).completed);
        // Cells of the first word in the grid; once the word is found each of them is drawn in the
        // default design.
        Array<Letter> cells = ReflectionHelpers.<Array<Array<Letter>>>getField(game().getWordList(), "gridWordLetters").get(0);
        for (Letter cell : cells) {
            assertTrue(cell.isDefaultDesign());
        }
        // Spelling a found word again shows the "already found" notification and pays no credits.
        LaunchSupport.spell(device, words.get(0).word);
        assertEquals(L.loc("notification.game.word"),
                ReflectionHelpers.<AppNotification.NotificationData>getField(AppNotification.getInstance(), "currentData").text);
        assertEquals(credits, credits());
        // The found word's letters are drawn on their cells (the label layer draws in stage coordinates).
        Object label = ReflectionHelpers.getField(cells.peek(), "label");
        // The tolerance is one cell height: the label's cached text must sit on its cell in stage
        // space.
        assertEquals(cells.peek().localToStageCoordinates(new Vector2()).y, ReflectionHelpers.<BitmapFontCache>getField(label, "cache").getY(), cells.peek().getHeight());

        solve();
        assertTrue(progress.isLevelCompleted());
        Actor animation = ReflectionHelpers.getField(StatusBar.getInstance(), "levelCompleteAnimation");
        // The animation shows first; the next wait requires level 2 and a word list rebuilt to the
        // new level's size, then 30 frames let input return.
        LaunchSupport.await(device, animation::isVisible);
        // The level-complete animation takes input back a moment after the next level shows (the circle transition).
        LaunchSupport.await(device, () -> progress().level() == 2 && game().getWordList().getWordCount() == progress().getWordStatuses().size()).frames(30);

        // The second level's last word carries its stars, each paid as a star letter.
        int stars = progress().getStars();
        assertTrue(stars > 0);
        credits = credits();
        solve();
        LaunchSupport.await(device, () -> progress().level() == 3);
        // Each star pays one star-letter reward, e.g. 3 stars pay three times that reward.
        assertEquals(credits + stars * Earnable.StarLetter.getReward(), credits());
    }

    @Test
    public void completingLevelFiveShowsTheChapterAnimationAndPaysItsRewardOnce() throws Exception {
        // Level 5 is the last level of chapter 1, so solving it triggers the chapter animation.
        startAt(5);
        solve();
        Actor chapter = ReflectionHelpers.getField(StatusBar.getInstance(), "chapterCompleteAnimation");
        LaunchSupport.await(device, chapter::isVisible);
        device.frames(180);
        // Credits are read while the animation is still up, so the reward counted below is paid
        // through the continue button.
        int credits = credits();
        Actor continueButton = ReflectionHelpers.getField(chapter, "continueButton");
        LaunchSupport.tap(device, continueButton);
        // A second tap must not pay the reward again.
        LaunchSupport.tap(device, continueButton);
        LaunchSupport.await(device, () -> progress().level() == 6 && !chapter.isVisible());
        device.frames(120);
        assertEquals(credits + Chapters.getChapterCompleteReward(1), credits());
    }

    @Test
    public void boardLevelIsPlayedOnTheSquareLetterBox() throws Exception {
        // The mode is set before the launcher starts, so the first level opens on the board.
        Settings.getInstance().setGameMode(GameMode.Board);
        LevelProgress progress = startAt(1);
        String word = progress.getWordStatuses().get(0).word;
        LaunchSupport.spell(device, word);
        assertTrue(progress.getWordStatuses().get(0).completed);
        // On the board every letter used by the found word is removed from play.
        assertEquals(word.length(), progress.getRemovedLetters().size());
        solve();
        LaunchSupport.await(device, () -> progress().level() == 2);

        // A board of 7 letters gets a cell for each (3 x 3), so its last letter can be spelled too.
        device.frames(180);
        game().loadCustomLevel(Level.create("CATGODS", new String[] {"CAT", "DOGS"}));
        device.frames(60);
        LaunchSupport.spell(device, "DOGS");
        // A custom level is tracked in the screen's own progress, not in the player's, so it is
        // read from there; index 1 is DOGS.
        assertTrue(ReflectionHelpers.<LevelProgress>getField(game(), "levelProgress").getWordStatuses().get(1).completed);
    }

    @Test
    public void hintRevealsALetterForItsCostAndWithoutCreditsOpensTheShop() throws Exception {
        LevelProgress progress = startAt(1);
        int credits = credits();
        Actor hint = ReflectionHelpers.getField(game(), "hintButton");
        LaunchSupport.tap(device, hint);
        // One tap costs exactly the current hint price.
        assertEquals(credits - AppConfig.getInstance().getHintCost(), credits());
        int hints = 0;
        for (WordStatus status : progress.getWordStatuses()) {
            hints += status.hints;
        }
        // Summed over all words, one tap reveals one letter.
        assertEquals(1, hints);
        // Of the words with the fewest hints, the first one gets it.
        assertEquals(1, progress.getWordStatuses().get(0).hints);

        // With no credits left, the hint opens the shop and takes nothing, leaving the balance at
        // 0.
        PlayerStatus.getInstance().setCredits(0);
        LaunchSupport.tap(device, hint);
        assertTrue(DialogManager.getInstance().getDialog(ShopDialog.class).isShown());
        assertEquals(0, credits());
    }

    @Test
    public void shuffleTurnsTheLettersToNewPlaces() throws Exception {
        startAt(3);
        Array<Letter> letters = game().<CircleLetterBox>getLetterBox().getLetters();
        String before = order(letters);
        // Seeding the shared random makes the shuffle repeatable, so a shuffle that leaves the
        // order unchanged cannot make the test flaky.
        MathUtils.random.setSeed(1);
        LaunchSupport.tap(device, ReflectionHelpers.getField(game(), "shuffleButton"));
        device.frames(120);
        // The same letters in a different clockwise order.
        assertEquals(sorted(before), sorted(order(letters)));
        assertFalse(before.equals(order(letters)));
    }

    @Test
    public void tutorialFingerComesBackToTheLettersWhereTheShuffleLeftThem() throws Exception {
        startAt(1);
        CircleLetterBox box = game().getLetterBox();
        Actor finger = ReflectionHelpers.getField(box, "tutorial");
        Letter first = ReflectionHelpers.<List<Array<Letter>>>getField(finger, "routes").get(0).get(0);
        // Align value 1 is the centre, so this is the letter's centre in the box's coordinates.
        Vector2 before = new Vector2(first.getX(1), first.getY(1));
        MathUtils.random.setSeed(1);
        LaunchSupport.tap(device, ReflectionHelpers.getField(game(), "shuffleButton"));
        device.frames(120);
        // The shuffle must move the letter by more than one unit.
        assertFalse(before.epsilonEquals(first.getX(1), first.getY(1), 1));
        // Hidden by the shuffle, the finger starts its route again at the first letter where it is now.
        LaunchSupport.await(device, () -> finger.getColor().a == 0);
        LaunchSupport.await(device, () -> finger.getColor().a > 0);
        // The finger's left edge and top edge, in box-parent coordinates, land on the letter's new
        // centre within one unit.
        assertEquals(box.getX() + first.getX(1), finger.getX(), 1);
        assertEquals(box.getY() + first.getY(1), finger.getY() + finger.getHeight(), 1);
    }

    @Test
    public void progressAndFoundWordsAreKeptAcrossARestart() throws Exception {
        startAt(2);
        String word = progress().getWordStatuses().get(0).word;
        LaunchSupport.spell(device, word);
        int credits = credits();
        LaunchSupport.stop(device);

        // Restarting without preparing a returning player again, so only the saved state can bring
        // back level 2, the found word and the credits.
        device = LaunchSupport.start();
        assertEquals(2, progress().level());
        assertTrue(progress().findWord(word).completed);
        assertEquals(credits, credits());
        Array<Letter> cells = ReflectionHelpers.<Array<Array<Letter>>>getField(game().getWordList(), "gridWordLetters").get(0);
        // The reloaded grid draws the found word's cells in the default design again.
        assertTrue(cells.first().isDefaultDesign());
    }

    @Test
    public void hintsRevealLettersCountingCrossingsUntilTheWordIsFound() throws Exception {
        LevelProgress progress = startAt(1);
        // Enough credits that no tap can open the shop.
        PlayerStatus.getInstance().setCredits(10000);
        int credits = credits();
        int letters = 0;
        for (WordStatus status : progress.getWordStatuses()) {
            // The total of all word lengths bounds the loop: there are never more taps than
            // letters.
            letters += status.word.length();
        }
        Actor hint = ReflectionHelpers.getField(game(), "hintButton");
        int taps = 0;
        WordStatus found = null;
        while (found == null && taps < letters) {
            LaunchSupport.tap(device, hint);
            taps++;
            for (WordStatus status : progress.getWordStatuses()) {
                // Ends holding the last completed word in list order, or null while none is found.
                found = status.completed ? status : found;
            }
        }
        assertNotNull(found);
        // A letter shared with a word already hinted is not paid for again.
        assertEquals(found.word.length(), found.hints);
        // Fewer taps than the found word's letters combined with the others shows that some
        // letters were revealed without a tap of their own.
        assertTrue(taps < letters);
        // Each tap is charged once at the hint price.
        assertEquals(credits - taps * AppConfig.getInstance().getHintCost(), credits());
    }

    @Test
    public void theLastLevelEndsTheGameAndPlayGoesOnWithRandomLevels() throws Exception {
        startAt(Integer.MAX_VALUE);
        int last = LevelManager.getInstance().getLevelCount();
        solve();
        LaunchSupport.await(device, () -> DialogManager.getInstance().getDialog(GameCompletionDialog.class).isShown());
        assertTrue(PlayerStatus.getInstance().hasCompletedAllLevels());
        // After the completion dialog, play has moved on to a random level below the last one.
        assertTrue(progress().level() >= 1 && progress().level() < last);
    }

    /** The letters' characters clockwise from the top. */
    private static String order(Array<Letter> letters) {
        // Sorts a copy, so the box's own letter array keeps its order.
        Array<Letter> byAngle = new Array<>(letters);
        byAngle.sort((a, b) -> Float.compare(angle(a), angle(b)));
        StringBuilder s = new StringBuilder();
        for (Letter letter : byAngle) {
            s.append(letter.getCharacter());
        }
        return s.toString();
    }

    private static float angle(Letter letter) {
        Actor box = letter.getParent();
        // atan2(dx, dy) measures from straight up, growing toward +x, which is clockwise; adding
        // 360 and taking % 360 maps it to 0-360. E.g. a letter right of centre gives 90 and one
        // left of centre gives -90 + 360 = 270.
        return (MathUtils.atan2(letter.getX(1) - box.getWidth() / 2, letter.getY(1) - box.getHeight() / 2) * MathUtils.radDeg + 360) % 360;
    }

    private static String sorted(String s) {
        char[] c = s.toCharArray();
        // Sorting the characters gives a key that ignores order, so two layouts of the same
        // letters compare equal.
        java.util.Arrays.sort(c);
        return new String(c);
    }
}
