package com.belnotix.wordgame.status;

import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.social.LeaderboardEntry;

import java.util.List;

/**
 * The game's preferences and flags, kept in device storage; every setter stores.
 */
public class Settings extends Storage<Settings> {

    private static Settings instance;

    /**
     * Until a mode is set, the game mode is CrossWord.
     */
    private GameMode gameMode = GameMode.CrossWord;
    private boolean gameStarted;
    private boolean showedWelcomeTutorial;
    private boolean showedHintsTutorial;
    private boolean showedAdOptionsDialog;
    private int inviteAsks;
    private long lastInviteAsk;
    private boolean askedForNotifications;
    private boolean notificationsOn;
    private LevelTracker levelTracker;
    private List<LeaderboardEntry> leaderboard;

    private Settings() {
    }

    /**
     * The settings are loaded from storage on the first call. Later calls return that same object,
     * so each setter's store saves it.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(Settings.class);
        }
        return instance;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        store();
    }

    /**
     * True once the player has started playing from the main menu; the game then opens on the game
     * screen.
     */
    public boolean isGameStarted() {
        return gameStarted;
    }

    /**
     * This flag is one-way: nothing here sets it back to false.
     */
    public void setGameStarted() {
        gameStarted = true;
        store();
    }

    /**
     * @param welcome true for the welcome tutorial (level 1), false for the hints tutorial (level 4)
     */
    public boolean hasShowedTutorial(boolean welcome) {
        return welcome ? showedWelcomeTutorial : showedHintsTutorial;
    }

    /**
     * Only the chosen tutorial's flag is set; the other keeps its value.
     */
    public void setShowedTutorial(boolean welcome) {
        if (welcome) {
            showedWelcomeTutorial = true;
        } else {
            showedHintsTutorial = true;
        }
        store();
    }

    /**
     * This flag is one-way too.
     */
    public void setShowedAdOptionsDialog() {
        showedAdOptionsDialog = true;
        store();
    }

    /**
     * Counts one more ask to invite friends, made now.
     */
    public void askedForInvite() {
        // The count and the time change together, so a caller can space asks by both.
        inviteAsks++;
        lastInviteAsk = System.currentTimeMillis();
        store();
    }

    public int getInviteAsks() {
        return inviteAsks;
    }

    /**
     * The time of the last ask to invite friends (epoch ms), 0 if none.
     */
    public long getLastInviteAsk() {
        return lastInviteAsk;
    }

    public boolean hasAskedForNotifications() {
        return askedForNotifications;
    }

    public void setAskedForNotifications() {
        askedForNotifications = true;
        store();
    }

    public boolean areNotificationsOn() {
        return notificationsOn;
    }

    /**
     * The value is stored on every call, even when it is unchanged.
     */
    public void setNotificationsOn(boolean on) {
        notificationsOn = on;
        store();
    }

    /**
     * The tracker of the level being played (the same object that was set, so later changes to it
     * are saved with the next store), or null.
     */
    public LevelTracker getLevelTracker() {
        return levelTracker;
    }

    public void setLevelTracker(LevelTracker levelTracker) {
        // Passing null forgets the level, and that is stored right away.
        this.levelTracker = levelTracker;
        store();
    }

    /**
     * The friends' leaderboard last received, or null.
     */
    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(List<LeaderboardEntry> leaderboard) {
        // The list is kept as given, so later changes to it are saved with the next store.
        this.leaderboard = leaderboard;
        store();
    }
}
