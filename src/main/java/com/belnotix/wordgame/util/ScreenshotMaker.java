/*
 * Steps the game through a fixed chain of scenes and saves one PNG per scene for a given language
 * and screen size. make sets global singletons (no server connection, language, game mode, coins,
 * level progress, free credits, no ads) and starts the chain on a timer. Each later step first
 * captures the scene the previous step prepared, then in the capture callback sets up the next
 * scene and schedules the next step. The fields gameScreen, level1 and level2 carry state between
 * steps, so the steps only work in the order they schedule each other, and finish ends the
 * process.
 */
package com.belnotix.wordgame.util;

import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.ScreenSize;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.Screenshots;
import com.belnotix.commons.util.TimerUtils;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.game.Letter;
import com.belnotix.wordgame.screens.game.SquareLetterBox;
import com.belnotix.wordgame.screens.menu.LevelSelectScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

public class ScreenshotMaker {

    private ScreenSize screenSize;
    private Language language;

    private GameScreen gameScreen;
    private Level level1;
    private Level level2;

    /**
     * Level number set in progress for the first gameplay image; SECOND_LEVEL is both the number
     * shown by the level-complete animation and the progress set before the second level loads.
     */
    private static final int FIRST_LEVEL = 14;
    private static final int SECOND_LEVEL = 216;
    private static final int COINS = 1408;
    private static final GameMode GAME_MODE = GameMode.CrossWord;

    public ScreenshotMaker() {
    }

    /**
     * Entry point; must run before any step method, since those read language, screenSize and the
     * level fields set here.
     */
    public void make(Language language, ScreenSize screenSize) {
        this.language = language;
        this.screenSize = screenSize;

        Debug.disableServerConnection();

        // The language is switched only when it differs from the current one.
        if (Localization.getInstance().getLanguage() != language) {
            GraphicsLocalizer.changeLanguage(language);
        }

        if (Settings.getInstance().getGameMode() != GAME_MODE) {
            Settings.getInstance().setGameMode(GAME_MODE);
        }
        level1 = TestLevels.getLevel1(language, true);
        level2 = TestLevels.getLevel2(language, false);

        PlayerStatus.getInstance().setCredits(COINS);
        PlayerStatus.getInstance().getLevelProgress().setLevel(FIRST_LEVEL);
        PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();

        AdManager.getInstance().removeAds();

        // The one-second delay gives the new settings time to apply before the main menu is
        // prepared.
        TimerUtils.schedule(this::prepareSplashScreenshot, 1f);
    }

    final void prepareSplashScreenshot() {
        ScreenManager.getInstance().changeScreen(MainMenuScreen.class, Transition.fade, 0.1f).prepareForScreenshot();
        TimerUtils.schedule(this::prepareFirstLevelScreenshot, 2f);
    }

    final void prepareFirstLevelScreenshot() {
        // Saves the main menu prepared by the previous step as image 4, then loads the first level
        // into a new game screen.
        makeScreenshot(4, () -> {
            gameScreen = ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.1f);
            gameScreen.loadCustomLevel(level1);
            if (GAME_MODE == GameMode.CrossWord) {
                String[] words = level1.getWords();
                String word3 = words[2];
                // A four-letter word swaps its last two letters (ABCD becomes ABDC), a five-letter
                // word swaps both outer pairs (ABCDE becomes BACED), and words of three or fewer
                // letters are passed on unchanged; longer words keep the box's own setup.
                if (word3.length() <= 5) {
                    // Swap some letters so the letter box does not show the third word in order
                    char[] letters = word3.toCharArray();
                    if (letters.length == 4) {
                        char temp = letters[3];
                        letters[3] = letters[2];
                        letters[2] = temp;
                    } else if (letters.length == 5) {
                        char temp = letters[0];
                        letters[0] = letters[1];
                        letters[1] = temp;

                        temp = letters[4];
                        letters[4] = letters[3];
                        letters[3] = temp;
                    }
                    ((CircleLetterBox) gameScreen.getLetterBox()).setup(new String(letters), false);
                }
                gameScreen.getWordList().completeWord(words[0]);
                gameScreen.getWordList().completeWord(words[1]);

                CircleLetterBox letterBox = gameScreen.getLetterBox();
                Array<Letter> letters = letterBox.getLetters();
                // Each character of the third word selects the first unselected tile with that
                // character, so repeated letters use separate tiles; a character with no free tile
                // is skipped.
                for (char c : words[2].toCharArray()) {
                    for (Letter letter : letters) {
                        if (!letter.isSelected() && letter.getCharacter() == c) {
                            letterBox.selectLetter(letter);
                            break;
                        }
                    }
                }
            }

            TimerUtils.schedule(this::prepareLevelFinishScreenshot, 2f);
        });
    }

    final void prepareLevelFinishScreenshot() {
        // Saves the level with the third word being spelled as image 1, then clears the input,
        // completes that word and plays the completion animation.
        makeScreenshot(1, () -> {
            String[] words = level1.getWords();
            gameScreen.getGameLine().clearLine();
            gameScreen.getWordList().getWordDisplay().reset();
            gameScreen.getWordList().completeWord(words[2]);
            ((CircleLetterBox) gameScreen.getLetterBox()).deselectAll(false);

            StatusBar.getInstance().showLevelCompleteAnimation(SECOND_LEVEL);

            // The animation is captured as image 3 after 1.3 seconds.
            TimerUtils.schedule(this::prepareSecondLevelScreenshot, 1.3f);
        });
    }

    final void prepareSecondLevelScreenshot() {
        makeScreenshot(3, () -> {
            // Saves the completion animation as image 3; the progress is raised before the second
            // level loads two seconds later.
            PlayerStatus.getInstance().getLevelProgress().setLevel(SECOND_LEVEL);
            TimerUtils.schedule(() -> {
                String[] words = level2.getWords();
                gameScreen.loadCustomLevel(level2);
                // In CrossWord mode the first and third words are filled in, leaving the second
                // one open.
                if (GAME_MODE == GameMode.CrossWord) {
                    gameScreen.getWordList().completeWord(words[0]);
                    gameScreen.getWordList().completeWord(words[2]);

                } else {
                    ((SquareLetterBox) gameScreen.getLetterBox()).selectWord(words[0]);
                }

                TimerUtils.schedule(this::prepareLevelListScreenshot, 1f);
            }, 2f);
        });
    }

    final void prepareLevelListScreenshot() {
        makeScreenshot(2, () -> {
            // Saves the second level as image 2, then sets progress to level 7 before the level
            // list opens.
            PlayerStatus.getInstance().getLevelProgress().setLevel(7);
            TimerUtils.schedule(() -> {
                ScreenManager.getInstance().changeScreen(LevelSelectScreen.class);
                TimerUtils.schedule(this::finish, 1f);
            }, 2f);
        });
    }

    final void finish() {
        // Saves the level list as image 5; exit(0) ends the process, so nothing runs after this
        // step.
        makeScreenshot(5, () -> {
            System.out.println("All screenshot made!");
            System.exit(0);
        });
    }

    /**
     * With CrossWord mode, language code en, a screen size named phone and index 2, the path is
     * ../design/screenshots/crossword/en/phone/2.png, relative to the working directory; finish
     * runs only after the file is saved.
     */
    private void makeScreenshot(int index, Runnable finish) {
        com.badlogic.gdx.files.FileHandle file = new com.badlogic.gdx.files.FileHandle(String.format("../design/screenshots/%s/%s/%s/%d.png", GAME_MODE == GameMode.CrossWord
                ? "crossword" : "board", language.getCode(), screenSize.name, index));
        Screenshots.make(screenshot -> {
            screenshot.savePNG(file);
            System.out.println(String.format("Screenshot #%d made!", index));
            finish.run();
        });
    }
}
