/*
 * Holds the player's syncable account state: credits, hint and earned-credit counters, and the
 * highest level reached per language. init() copies the current credits and subscribes to
 * player-status changes, so every local change is written to the record through store(). When data
 * arrives from registration or the server, it is merged into the player status, mostly by keeping
 * the larger value. Access to the progress map goes through a private lock, because updates from
 * listeners and server merges can both touch it.
 */
package com.belnotix.wordgame.account;

import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountDataComparison;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;

import java.util.HashMap;
import java.util.Map;

public class AccountData extends AbstractAccountData<AccountData> {

    /**
     * The comparison annotations are read by the shared account base class. Credits use NOT_EQUAL,
     * while the two counters use BIGGER, which matches them only ever increasing here.
     */
    @AccountDataComparison(AccountDataComparison.ComparisonType.NOT_EQUAL)
    int credits;

    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int usedHints;

    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int earnedCredits;

    /**
     * Highest level per language. It stays null until the first progress update or server merge
     * creates it.
     */
    Map<Language, Integer> progress;

    /**
     * Guards only the progress map. Being transient keeps it out of the serialized account data.
     */
    private final transient Object lock = new Object();

    /**
     * Package-private, so code outside this package goes through getInstance(), which returns the
     * base class's shared instance.
     */
    AccountData() {
    }

    public static AccountData getInstance() {
        return AbstractAccountData.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        credits = PlayerStatus.getInstance().getAvailableCredits();
        // From here on, every credit or level change in PlayerStatus is mirrored here and stored.
        PlayerStatus.getInstance().listenForCreditsAmountChanged(credits -> updateCredits(credits));
        PlayerStatus.getInstance().listenForLevelProgressChanged(progress -> updateProgress(progress));
    }

    final void updateCredits(int credits) {
        this.credits = credits;
        store();
    }

    /**
     * A null progress clears the map to empty. Otherwise only that language's entry is replaced.
     * For example, reaching level 7 in one language leaves the other languages' levels unchanged.
     */
    final void updateProgress(LevelProgress progress) {
        synchronized (lock) {
            if (progress == null) {
                this.progress = new HashMap<>();
            } else {
                if (this.progress == null) {
                    this.progress = new HashMap<>();
                }
                this.progress.put(progress.language, progress.level());
            }
        }
        store();
    }

    @Override
    public AccountData newDataForRegistration() {
        AccountData result = super.newDataForRegistration();
        result.credits = PlayerStatus.getInstance().getAvailableCredits();
        return result;
    }

    /**
     * A server record with zero used hints keeps the larger credit amount. For example, local 50
     * and server 30 keep 50, and local 20 and server 30 take 30. If hints were used, the server
     * amount wins outright and all free credits are marked as earned.
     */
    @Override
    public void updateFromRegistration(AccountData data) {
        if (data.usedHints == 0) {
            credits = PlayerStatus.getInstance().getAvailableCredits();
            if (data.credits > credits) {
                credits = data.credits;
            }
        } else {
            credits = data.credits;
            PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();
        }
        PlayerStatus.getInstance().setCredits(credits);
        if (data.premium) {
            AdManager.getInstance().removeAds();
        }
        super.updateFromRegistration(data);
    }

    @Override
    public void updateFromServer(AccountData data) {
        // A positive seed that differs from the local one replaces it and reshuffles the levels,
        // so the level order follows the account's seed.
        if (data.randomSeed > 0 && data.randomSeed != randomSeed) {
            randomSeed = data.randomSeed;
            LevelManager.getInstance().reshuffleLevels();
        }

        if (data.progress != null) {
            boolean changed = false;
            for (Map.Entry<Language, Integer> entry : data.progress.entrySet()) {
                Language language = entry.getKey();
                int level = entry.getValue();
                synchronized (lock) {
                    // A language with no local entry starts at -1, so any level from the server,
                    // even 0, is stored.
                    int currentLevel = -1;
                    if (progress != null) {
                        if (progress.containsKey(language)) {
                            currentLevel = progress.get(language);
                        }
                    } else {
                        progress = new HashMap<>();
                    }
                    // The stored level only goes up. For example, local 12 and server 15 store 15,
                    // while a server level of 10 leaves 12.
                    if (level > currentLevel) {
                        progress.put(language, level);
                    }
                }
                LevelProgress levelProgress = PlayerStatus.getInstance().getLevelProgress(language);
                // PlayerStatus is raised separately from the map, and only when the server is
                // ahead. A game screen showing the current language reloads at the new level
                // unless it was opened on a specific level.
                if (level > levelProgress.level()) {
                    levelProgress.setLevel(level);
                    changed = true;
                    if (language == Localization.getInstance().getLanguage()
                            && ScreenManager.getInstance().getActiveScreen() instanceof GameScreen) {
                        GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
                        if (!gameScreen.isSpecificLevel()) {
                            gameScreen.loadLevel(level);
                        }
                    }
                }
            }
            // PlayerStatus is stored at most once per merge, and only if some language's level
            // actually increased.
            if (changed) {
                PlayerStatus.getInstance().store();
            }
        }

        // Both counters keep the larger of the local and server values, so a merge never lowers
        // them.
        if (data.usedHints > usedHints) {
            usedHints = data.usedHints;
        }
        if (data.earnedCredits > earnedCredits) {
            earnedCredits = data.earnedCredits;
        }
        super.updateFromServer(data);
    }

    /**
     * Each hint use bumps the counter and stores the record at once.
     */
    public void useHint() {
        usedHints++;
        store();
    }

    public void earnedCredits(int credits) {
        earnedCredits += credits;
        store();
    }

    public int getUsedHints() {
        return usedHints;
    }

    /**
     * Returns the live map itself, which may be null, and reads of it here are not under the lock.
     */
    public Map<Language, Integer> getProgress() {
        return progress;
    }
}
