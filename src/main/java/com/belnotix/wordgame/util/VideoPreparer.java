/*
 * Puts the game into a preset state for one language: crossword mode, a fixed coin count and
 * level, all free credits marked earned, music off, sound on and ads removed. After a delay of 3f
 * through TimerUtils, it loads TestLevels' first level into the GameScreen and queues the second
 * as the next one.
 */
package com.belnotix.wordgame.util;

import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.TimerUtils;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

public final class VideoPreparer {

    private static final int COINS = 1408;
    private static final int LEVEL = 14;
    private static final GameMode GAME_MODE = GameMode.CrossWord;

    public static void prepare(Language language) {
        Debug.disableServerConnection();

        GraphicsLocalizer.changeLanguage(language);

        // CrossWord must be set before prepareLevel runs, because TestLevels reads the mode on
        // each call to pick its branch.
        if (Settings.getInstance().getGameMode() != GAME_MODE) {
            Settings.getInstance().setGameMode(GAME_MODE);
        }

        PlayerStatus.getInstance().setCredits(COINS);

        PlayerStatus.getInstance().getLevelProgress().setLevel(LEVEL);

        PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();

        AudioManager.getInstance().setMusicOn(false);
        AudioManager.getInstance().setSoundOn(true);

        AdManager.getInstance().removeAds();

        TimerUtils.schedule(() -> prepareLevel(language), 3f);
    }

    private static void prepareLevel(Language language) {
        final GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
        // Passing true makes Level.create get Integer.MAX_VALUE as its third argument for both
        // levels.
        gameScreen.loadCustomLevel(TestLevels.getLevel1(language, true));
        gameScreen.setNextCustomLevel(TestLevels.getLevel2(language, true));
    }

}
