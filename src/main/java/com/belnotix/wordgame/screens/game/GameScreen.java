/*
 * Runs the play screen of a word puzzle: it builds the letter box, word list, hint, shuffle and
 * ask-friends buttons and the decorations, loads the player's current level, an earlier level
 * being replayed or a custom level into them, and turns picked letters into found words. Picked
 * letters collect in a shared StringBuilder guarded by its own lock through addLetterToWord and
 * removeLastLetter. checkWordCompletion matches that text against levelProgress, awards star
 * credits and calls checkLevelCompletion, which schedules the completion animation on the stage
 * after a delay. setupStage must run before any load method, because loading uses the word list,
 * the buttons and the game line it creates. The specificLevel flag chosen while loading decides
 * whether trackers, chapter rewards and level completion touch the player's main progress.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.events.EventManager;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.DesignUtils;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.level.Chapters;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.notifications.PushNotifications;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.dialogs.DailyBonusDialog;
import com.belnotix.wordgame.scene.dialogs.GameCompletionDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.scene.dialogs.TutorialDialog;
import com.belnotix.wordgame.screens.BackgroundScreen;
import com.belnotix.wordgame.social.FacebookInviteHandler;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.LevelTracker;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.RewardBonus;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.status.WordStatus;

import java.util.List;

import org.robovm.pods.mobile.SocialNetwork;

public class GameScreen extends BackgroundScreen {

    private ShuffleButton shuffleButton;
    private GameButton hintButton;
    private WordList wordList;
    private GameLine gameLine;

    private GameButton askFriendsButton;
    private Image decorLeft;
    private Image decorRight;

    /**
     * Letters picked so far. Every read and write happens inside synchronized(currentWord), and
     * the word display and game line are changed inside the same lock so all three stay in step.
     */
    private final StringBuilder currentWord = new StringBuilder();
    /**
     * Replaced whenever the game mode changes: a CircleLetterBox for CrossWord and a
     * SquareLetterBox otherwise.
     */
    private LetterBox letterBox;
    /**
     * Starts as null, so the first call to setupGameElements always builds a letter box.
     */
    private GameMode gameMode;

    /**
     * True for replays of earlier levels and for custom levels. When it is set, no tracker is
     * saved, no chapter reward is given and PlayerStatus.completeLevel() is not called.
     */
    private boolean specificLevel;
    private LevelProgress levelProgress;
    private LevelTracker levelTracker;
    /**
     * Used once by completeLevel and then cleared to null.
     */
    private Level nextCustomLevel;

    @Override
    public void setupStage() {
        super.setupStage();

        hintButton = new GameButton(GameButton.ButtonType.HINT);
        shuffleButton = new ShuffleButton();

        decorLeft = new Image("background-decor-left");
        decorRight = new Image("background-decor-right");

        askFriendsButton = new GameButton(GameButton.ButtonType.ASK_FRIENDS);
        wordList = new WordList();
        gameLine = new GameLine();

        // The game line is not added as an actor; render draws it. The letter box is added later
        // by setupGameElements.
        addActors(hintButton, shuffleButton, decorLeft, decorRight, askFriendsButton, wordList, wordList.getWordDisplay());
        addLabel(hintButton.getLabel());
        addLabel(askFriendsButton.getLabel());
        addLabel(askFriendsButton.getLabel());

        // The sign-up event and the invite handling run only on a first-time connection, not on
        // every reconnect.
        FacebookManager.getInstance().registerConnectListener((connected, firstTime) -> {
            if (connected && firstTime) {
                Events.signUp(SocialNetwork.Facebook);
                FacebookInviteHandler.handleRequests();
            }
        });
    }

    /**
     * Does nothing when the mode has not changed. The old box is reset and removed before the new
     * one is made. The new box is added on top, so every other actor is brought back to the front,
     * with labelDrawLayer last so labels draw above everything, and layout() then places the new
     * box.
     */
    private void setupGameElements(GameMode gameMode) {
        if (this.gameMode != gameMode) {
            this.gameMode = gameMode;

            if (this.letterBox != null) {
                this.letterBox.reset();
                this.letterBox.remove();
            }

            wordList.reset();

            if (gameMode == GameMode.CrossWord) {
                this.letterBox = new CircleLetterBox();
            } else {
                this.letterBox = new SquareLetterBox();
            }
            addActor(letterBox);
            wordList.getWordDisplay().toFront();
            hintButton.toFront();
            shuffleButton.toFront();
            decorLeft.toFront();
            decorRight.toFront();
            askFriendsButton.toFront();
            labelDrawLayer.toFront();

            layout();
        }
    }

    public void loadCustomLevel(Level level) {
        loadCustomLevel(Settings.getInstance().getGameMode(), level);
    }

    public void loadCustomLevel(GameMode gameMode, Level level) {
        setupGameElements(gameMode);

        // setupGameElements resets the word list only when the mode changes, so this reset also
        // covers reloads in the same mode.
        wordList.reset();
        // A custom level is played apart from the player's progress, as a replay is.
        specificLevel = true;
        // Separate progress is made for the custom level, so play here leaves the main level
        // progress alone.
        levelProgress = PlayerStatus.getInstance().createCustomLevelProgress();
        levelProgress.startLevel(level.getNr(), level);

        StatusBar.getInstance().updateLevel();
        wordList.setup(
                levelProgress.getWordStatuses(),
                gameMode == GameMode.CrossWord ? levelProgress.getBoard() : null,
                levelProgress.getStars()
        );
        // CrossWord fills the letter box with the level's characters, while Board mode uses the
        // board itself.
        letterBox.setup(gameMode == GameMode.CrossWord ? levelProgress.getCharacters() : levelProgress.getBoard());

        askFriendsButton.setVisible(false);
        // layout() reads this flag through isOptimizedForMarketing and then lines the hint button
        // up with the shuffle button.
        hintButton.optimizeForMarketing();
    }

    public void loadCurrentLevel() {
        loadLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }

    public void loadLevel(int levelNr) {
        loadLevel(Settings.getInstance().getGameMode(), levelNr);
    }

    public void loadLevel(GameMode gameMode, int levelNr) {
        setupGameElements(gameMode);

        int levelCount = LevelManager.getInstance().getLevelCount();
        // A number past the last level picks a random level with MathUtils.random(1, levelCount -
        // 1), which includes both ends. With 500 levels, a request for 501 picks a level from 1 to
        // 499.
        if (levelNr > levelCount) {
            levelNr = MathUtils.random(1, levelCount - 1);
        }

        wordList.reset();

        levelProgress = PlayerStatus.getInstance().getLevelProgress();
        // A number below the player's current level is a replay, which uses the separate specific
        // progress. An equal or higher number uses the main progress.
        if (levelNr < levelProgress.level()) {
            specificLevel = true;
            levelProgress = PlayerStatus.getInstance().getSpecificLevelProgress();
        } else {
            specificLevel = false;
        }

        // Returning right after checkLevelCompletion keeps the finished board from being built
        // again.
        if (!specificLevel && levelProgress.isLevelStarted() && levelProgress.isLevelCompleted()) {//Debug scenario in which the level is completed but we still are in the same progress
            Debug.err("Level already completed! Loading next level...");//This should only happen when in debug mode - level change shortcut
            checkLevelCompletion();
            return;
        }

        // A new start happens only when the stored progress belongs to another level or was never
        // started. Otherwise the saved state, such as found words and removed letters, is resumed
        // as it is.
        if (levelProgress.level() != levelNr || !levelProgress.isLevelStarted()) {
            levelProgress.startLevel(levelNr);
            Events.levelStarted(levelNr);

            if (!specificLevel) {
                // A new tracker records the level, the language and the credits at the start, and
                // is saved at once.
                levelTracker = new LevelTracker(levelNr, Localization.getInstance().getLanguage(), PlayerStatus.getInstance().getAvailableCredits());
                saveLevelTracker();
            }
        } else if (!specificLevel) {
            // On resume the saved tracker is reused, and a new one is made only when none was
            // stored.
            levelTracker = Settings.getInstance().getLevelTracker();
            if (levelTracker == null) {
                levelTracker = new LevelTracker(levelNr, Localization.getInstance().getLanguage(), PlayerStatus.getInstance().getAvailableCredits());
                saveLevelTracker();
            }
        }

        StatusBar.getInstance().updateLevel(levelNr);
        wordList.setup(
                levelProgress.getWordStatuses(),
                gameMode == GameMode.CrossWord ? levelProgress.getBoard() : null,
                specificLevel ? 0 : levelProgress.getStars()
        );
        askFriendsButton.setVisible(true);
        askFriendsButton.setLevel(levelNr);

        // Dragging a line between letters and shuffling both apply only to CrossWord.
        gameLine.setEnabled(gameMode == GameMode.CrossWord);
        shuffleButton.setVisible(gameMode == GameMode.CrossWord);

        letterBox.setup(gameMode == GameMode.CrossWord ? levelProgress.getCharacters() : levelProgress.getBoard());
        // Letters removed in earlier play are taken off again, so a resumed board matches the
        // positions stored by didRemoveLetters.
        if (gameMode == GameMode.Board) {
            ((SquareLetterBox) letterBox).removeLetters(levelProgress.getRemovedLetters());
        }

        // The tutorial runs on CrossWord level 1 only, or on Board levels 1 to 3. this.gameMode
        // already equals the parameter here, because setupGameElements has set it.
        if (this.gameMode == GameMode.CrossWord && levelNr == 1) {
            letterBox.startTutorial(levelProgress.getWordStatuses(), false);
        } else if (this.gameMode == GameMode.Board && levelNr <= 3) {
            letterBox.startTutorial(levelProgress.getWordStatuses(), false);
        }

        // A lambda can capture only effectively final locals, and levelNr may be reassigned above,
        // so a final copy is taken.
        int startedLevelNr = levelNr;
        // One second after loading, the first chain shows at most one prompt: the welcome tutorial
        // once on level 1, the hints tutorial once on level 4, the rate-app dialog, or else the
        // social prompt. That chain is skipped once all levels are done. The second chain below
        // always runs and can show one more prompt.
        wordList.addAction(Actions.delay(1.0f, Actions.run(() -> {
            if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {//No intro dialogs once all levels are completed
                if (startedLevelNr == 1 && !Settings.getInstance().hasShowedTutorial(true)) {
                    Settings.getInstance().setShowedTutorial(true);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_WELCOME);
                } else if (startedLevelNr == 4 && !Settings.getInstance().hasShowedTutorial(false)) {
                    Settings.getInstance().setShowedTutorial(false);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_HINTS);
                } else if (PlayerStatus.getInstance().getRewardStatus().shouldShowRateApp(Localization.getInstance().getLanguage(), startedLevelNr)) {
                    PlayerStatus.getInstance().getRewardStatus().showRateAppDialog(true);
                } else {
                    SocialManager.getInstance().askForSocial();
                }
            }

            RewardBonus bonus = PlayerStatus.getInstance().getRewardStatus().getBonus();
            if (AdManager.getInstance().shouldAskToRemoveAds(startedLevelNr)) {
                AdManager.getInstance().askToRemoveAds();
            } else if ((startedLevelNr > 7 || !bonus.hasNeverCollected()) && bonus.isBonusReady()) {
                DialogManager.getInstance().showDialog(DailyBonusDialog.class);
            } else if (startedLevelNr >= 12) {
                PushNotifications.askForNotifications();
            }
        })));

    }

    protected void addLetterToWord(final Letter letter) {
        synchronized (currentWord) {
            currentWord.append(letter.getCharacter());
            wordList.getWordDisplay().addLetter(letter.getCharacter());
            gameLine.addLetter(letter);
        }
    }

    protected void removeLastLetter() {
        synchronized (currentWord) {
            // Does nothing on an empty word, so extra removals cannot go past the start of the
            // word.
            if (currentWord.length() > 0) {
                currentWord.deleteCharAt(currentWord.length() - 1);
                wordList.getWordDisplay().removeLastLetter();
                gameLine.removeLastLetter();
            }
        }
    }

    /**
     * Returns true only when a word that was not yet found is completed. A word already found
     * shows an info notification and returns false, and unknown text just returns false. In every
     * case the word is cleared, and clearWord is told whether the text matched any word.
     */
    protected boolean checkWordCompletion() {
        boolean wordCompleted = false;
        boolean success;
        synchronized (currentWord) {
            String word = currentWord.toString();
            final WordStatus wordStatus = levelProgress.findWord(word);
            success = wordStatus != null;

            if (success) {
                if (!wordStatus.completed) {
                    levelProgress.completeWord(wordStatus);
                    wordCompleted = true;

                    final WordList.CompletedWord completedWord = wordList.completeWord(wordStatus.word);

                    // Credits are stars times the StarLetter reward. With 2 stars and a reward of
                    // 5, the value is 10. The animation starts at the word's spot on screen, which
                    // is the word list's origin plus the word's own offset.
                    int possibleStars = completedWord.stars;
                    if (possibleStars > 0) {
                        int value = possibleStars * Earnable.StarLetter.getReward();
                        StatusBar statusBar = StatusBar.getInstance();

                        float x = wordList.getX() + completedWord.x;
                        float y = wordList.getY() + completedWord.y;

                        statusBar.showEarnCreditsAnimation(value, new Vector2(x, y));
                    }
                    checkLevelCompletion();
                } else {
                    NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.word"));
                }
            }
        }

        // clearWord takes the same lock again, which Java allows because synchronized locks are
        // reentrant.
        clearWord(!success);

        return wordCompleted;
    }

    /**
     * Runs after each found word, after each hint that completes a word, and from the debug path
     * in loadLevel, and acts only when every word is done.
     */
    protected void checkLevelCompletion() {
        if (levelProgress.isLevelCompleted()) {

            // On the last level, the game completion dialog is also queued four seconds later, on
            // top of the normal completion animation.
            if (levelProgress.level() == LevelManager.getInstance().getLevelCount()) {//This is the last level of the game
                stage.addAction(Actions.delay(4.0f, Actions.run(() -> {
                    DialogManager.getInstance().showDialog(GameCompletionDialog.class);
                })));
            }

            // Computed now and captured in the delayed lambda, before PlayerStatus.completeLevel()
            // runs, so the lambda uses the value from this moment.
            boolean shouldRewardChapter = !specificLevel && Chapters.shouldRewardChapterComplete(levelProgress.level());
            if (!specificLevel) {
                PlayerStatus.getInstance().completeLevel();
            }

            stage.addAction(Actions.delay(1.0f, Actions.run(() -> completeLevel(shouldRewardChapter))));
        }
    }

    /**
     * Picks one animation in this order: chapter reward, then a pending custom level (cleared once
     * used), then a replay, which shows level() + 1, and otherwise the main progress's level().
     * The tutorial always ends here.
     */
    private void completeLevel(boolean shouldRewardChapter) {
        StatusBar statusBar = StatusBar.getInstance();

        if (shouldRewardChapter) {
            statusBar.showChapterCompleteAnimation(levelProgress.level());
        } else if (nextCustomLevel != null) {
            statusBar.showLevelCompleteAnimation(nextCustomLevel);
            nextCustomLevel = null;
        } else if (specificLevel) {
            statusBar.showLevelCompleteAnimation(levelProgress.level() + 1);
        } else {
            statusBar.showLevelCompleteAnimation(levelProgress.level());
        }

        letterBox.endTutorial();
    }

    protected void clearWord(boolean wordNotCompleted) {
        synchronized (currentWord) {
            currentWord.setLength(0);
            wordList.getWordDisplay().hide(wordNotCompleted);
            gameLine.clearLine();
        }
    }

    /**
     * Records each removed letter by column and row, then stores the progress once after the loop.
     */
    protected void didRemoveLetters(List<Letter> letters) {
        for (Letter letter : letters) {
            levelProgress.removeLetter(letter.column, letter.row);
        }
        levelProgress.store();
    }

    /**
     * Needs credits of at least the hint cost, and opens the shop otherwise. The tracker counts a
     * hint even when wordList.useHint() returns null.
     */
    protected void useHint() {
        if (PlayerStatus.getInstance().getAvailableCredits() >= AppConfig.getInstance().getHintCost()) {
            AudioManager.getInstance().playSound(GameAudioTrack.HINT);
            final WordList.Hint hint = wordList.useHint();

            if (!specificLevel && levelTracker != null) {
                levelTracker.hintsUsed++;
            }

            if (hint != null) {
                PlayerStatus.getInstance().useHint(levelProgress.level(), hint.wordIndex, wordList.getWordCount(), hint.hintCount);

                WordStatus wordStatus = levelProgress.getWordStatus(hint.wordIndex);
                // Once the hints on a word reach its length, every letter has been shown. A
                // 4-letter word with 4 hints is then completed as if it were found, with no credit
                // animation.
                if (wordStatus != null && wordStatus.hints >= wordStatus.word.length()) {
                    levelProgress.completeWord(wordStatus);

                    wordList.completeWord(wordStatus.word);
                    checkLevelCompletion();
                }
            }

        } else {
            DialogManager.getInstance().showDialog(ShopDialog.class);// no credits? we will show shop dialog
        }
    }

    /**
     * The cast holds because setupGameElements creates a CircleLetterBox for CrossWord. In other
     * modes this method does nothing.
     */
    protected void shuffleLetters() {
        if (gameMode == GameMode.CrossWord) {
            ((CircleLetterBox) letterBox).shuffleLetters();
        }
    }

    /**
     * Read by completeLevel, which shows this level in the next level-complete animation and then
     * clears it.
     */
    public void setNextCustomLevel(Level nextCustomLevel) {
        this.nextCustomLevel = nextCustomLevel;
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Drawn after the stage, using the stage's camera, so the line appears above the actors.
        gameLine.draw(stage.getCamera());
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        final Vector2 iosSafeAreaInsets = DesignUtils.getIOSSafeAreaInsets();
        // The status bar height plus 90% of the inset's x part sets the top margin. The inset's y
        // part is added to the banner height only when a banner is shown, and otherwise the banner
        // size is 0.
        final float statusBarStart = StatusBar.HEIGHT() + iosSafeAreaInsets.x * 0.9f;
        float bannerSize = hasBannerAd() ? AdManager.getInstance().getBannerHeight() + iosSafeAreaInsets.y : 0;
        // The word list may take at most half the screen minus the top margin. On a 1920-pixel
        // screen with a top margin of 120, the cap is 840.
        final float wordListHeight = com.badlogic.gdx.Gdx.graphics.getHeight() / 2 - statusBarStart;
        final float letterBoxHeight = com.badlogic.gdx.Gdx.graphics.getHeight() * 0.45f;

        if (wordList != null) {
            wordList.setSizeX(1.0f, -1);

            // The word list is first sized to the full width. If the height that results is above
            // the cap, it is sized again with the cap as its height.
            if (wordList.getHeight() > wordListHeight) {
                wordList.setSizeX(-1, wordListHeight);
            }

            wordList.setPositionX(0.5f, com.badlogic.gdx.Gdx.graphics.getHeight() - statusBarStart * 0.8f, Align.top);
        }

        if (letterBox != null) {
            letterBox.setSizeX(0.65f, letterBoxHeight - bannerSize);
            // The letter box is centred in the space between the banner and the word list. With a
            // screen of 1920, a word list of 800, a banner of 150 and a top margin of 120: (1920 -
            // 800 - 150 - 120) * 0.5 + 150 = 575.
            letterBox.setPositionX(0.5f, (com.badlogic.gdx.Gdx.graphics.getHeight() - wordList.getHeight() - bannerSize - statusBarStart) * 0.5f + bannerSize, Align.center);
        }

        hintButton.setSizeX(0.165f, -1);
        hintButton.setPositionX(0.01f, bannerSize, Align.bottomLeft);

        shuffleButton.setSizeX(0.21f, -1);
        shuffleButton.setPositionX(1.01f, bannerSize + shuffleButton.getHeight() * 0.16f, Align.bottomRight);

        // The marketing layout lifts the hint button to the shuffle button's height instead of
        // leaving it on the banner line.
        if (hintButton.isOptimizedForMarketing()) {
            hintButton.setY(shuffleButton.getY() + hintButton.getHeight() * 0.1f);
        }

        float askFriendsY = com.badlogic.gdx.Gdx.graphics.getHeight() * 0.52f + iosSafeAreaInsets.y;
        askFriendsButton.setSizeX(0.165f, -1);
        askFriendsButton.setPositionX(0.99f, askFriendsY, Align.right);

        decorLeft.setSizeX(0.065f, -1);
        decorLeft.setPositionX(0, 0.88f, Align.topLeft);

        decorRight.setSizeX(0.13f, -1);
        decorRight.setPositionX(1, 0.93f, Align.topRight);
    }

    @Override
    protected void onBannerHeightChanged(float bannerHeight) {
        super.onBannerHeightChanged(bannerHeight);

        // A new layout runs only once setupStage has created the actors that layout moves.
        if (wordList != null)
            layout();
    }

    @Override
    public void willShow() {
        super.willShow();

        // Only the first showing loads a level. Later showings keep whatever level was last
        // loaded.
        if (levelProgress == null) {
            loadCurrentLevel();
        }
    }

    @Override
    public void resume() {
        super.resume();

        RewardBonus bonus = PlayerStatus.getInstance().getRewardStatus().getBonus();

        // This uses the main progress level even during a replay. The dialog is skipped when it is
        // already on screen, so it does not open twice.
        boolean dailyBonus = (PlayerStatus.getInstance().getLevelProgress().level() > 7 || !bonus.hasNeverCollected())
                && bonus.isBonusReady();
        if (dailyBonus && !DialogManager.getInstance().getDialog(DailyBonusDialog.class).isShown()) {
            DialogManager.getInstance().showDialog(DailyBonusDialog.class);
        }
    }

    @Override
    public void willHide() {
        super.willHide();

        // Assumes a level has been loaded, since letterBox is created only while loading.
        letterBox.endTutorial();
    }

    @Override
    public void didShow() {
        super.didShow();

        EventManager.getInstance().runStartActions();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The game line sees the drag before the stage handles the event.
        gameLine.touchDragged(screenX, screenY);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        gameLine.touchUp();
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyDown(int keyCode) {

        // Debug shortcuts work only for super users on desktop. LEFT and RIGHT switch to the
        // specific progress and move one level, staying within 1 and the level count. C plays the
        // chapter animation. UP and DOWN cycle through the languages, and super.keyDown always
        // runs afterwards.
        if (Debug.isSuperUser() && com.badlogic.gdx.Gdx.app.getType() == Application.ApplicationType.Desktop) {
            int oldLevel = levelProgress.level();
            if (keyCode == Input.Keys.LEFT || keyCode == Input.Keys.RIGHT) levelProgress = PlayerStatus.getInstance().getSpecificLevelProgress();

            StatusBar statusBar = StatusBar.getInstance();

            if (keyCode == Input.Keys.LEFT && oldLevel > 1) {// left
                levelProgress.setLevel(oldLevel - 1);
                levelProgress.store();
            
                statusBar.showLevelCompleteAnimation(oldLevel - 1);
            } else if (keyCode == Input.Keys.RIGHT && oldLevel < LevelManager.getInstance().getLevelCount()) {// right
                levelProgress.setLevel(oldLevel + 1);
                levelProgress.store();

                statusBar.showLevelCompleteAnimation(oldLevel + 1);
            } else if (keyCode == Input.Keys.C) {// C
                statusBar.showChapterCompleteAnimation(oldLevel);
            } else if (keyCode == Input.Keys.UP) {// up
                Language[] values = CommonsConfig.getInstance().getSupportedLanguages();

                int languageIndex = org.apache.commons.lang3.ArrayUtils.indexOf(values, Localization.getInstance().getLanguage());
                // Wraps around: with 3 languages and index 2, UP goes to 0. A language missing
                // from the list gives -1, so UP goes to 0.
                if ((languageIndex + 1) >= values.length) {
                    languageIndex = 0;
                } else {
                    languageIndex++;
                }

                final Language language = values[languageIndex];
                GraphicsLocalizer.changeLanguage(language);
                Debug.log("Changed language to " + language);
            } else if (keyCode == Input.Keys.DOWN) {// down
                Language[] values = CommonsConfig.getInstance().getSupportedLanguages();

                int languageIndex = org.apache.commons.lang3.ArrayUtils.indexOf(values, Localization.getInstance().getLanguage());
                // With index 0, DOWN goes to the last language. A missing language gives -1, and
                // -2 is below 0, so it also goes to the last language.
                if ((languageIndex - 1) < 0) {
                    languageIndex = values.length - 1;
                } else {
                    languageIndex--;
                }

                final Language language = values[languageIndex];
                GraphicsLocalizer.changeLanguage(language);
                Debug.log("Changed language to " + language);
            }
        }
        return super.keyDown(keyCode);
    }

    private void saveLevelTracker() {
        // Only trackers for the main progress are stored, so replays never replace the saved
        // tracker.
        if (!specificLevel) {
            Settings.getInstance().setLevelTracker(levelTracker);
        }
    }

    @Override
    public boolean hasBannerAd() {
        // Based on the main progress only, so replaying an early level does not remove a banner
        // already earned.
        return PlayerStatus.getInstance().getLevelProgress().level() >= AppConfig.getInstance().getFirstBannerLevel()
                || PlayerStatus.getInstance().hasCompletedAllLevels();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The game line is not a stage actor, so it is disposed here on its own.
        if (gameLine != null) {
            gameLine.dispose();
        }
    }

    //Getters

    public WordList getWordList() {
        return wordList;
    }

    public <T extends LetterBox> T getLetterBox() {
        // Unchecked cast chosen by the caller. Asking for the wrong box type throws
        // ClassCastException where the result is assigned.
        return (T) letterBox;
    }

    public boolean isSpecificLevel() {
        return specificLevel;
    }

    public GameLine getGameLine() {
        return gameLine;
    }
}
