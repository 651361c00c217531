/*
 * Singleton holding the player's persistent state: credits, per-language level progress, hints
 * used per level, extra-word progress and reward status. It is loaded once through StorageManager
 * and saved with store or storeNow; the other status classes call back here to persist after each
 * change. Level progress switches to a random-level mode once the current language has passed its
 * last level. Credit and progress changes are broadcast to registered listeners, and the credit
 * methods synchronize on the instance.
 */
package com.belnotix.wordgame.status;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.level.LevelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

public class PlayerStatus extends Storage<PlayerStatus> {
	/**
	 * Credits a new or reset player starts with.
	 */
	private static final int START_CREDITS = 300;
	private static PlayerStatus instance;
	
	public static PlayerStatus getInstance() {
		if (instance == null) {
			// Loaded lazily from storage on first use; later calls reuse the same object.
			instance = StorageManager.getInstance().get(PlayerStatus.class);
		}
		return instance;
	}
	
	// Listeners are transient and are not stored.
	private transient Array<Callback1<Integer>> creditsAmountChangedListeners = new Array<Callback1<Integer>>();
	private transient Array<Callback1<LevelProgress>> levelProgressChangedListeners = new Array<Callback1<LevelProgress>>();
	/**
	 * Used in place of the stored progress once all levels are done; replayed levels are drawn at
	 * random.
	 */
	private LevelProgress randomLevelProgress;
	/**
	 * Progress for a level chosen directly, kept apart from normal progression; replaced when the
	 * language changes.
	 */
	private LevelProgress specificLevelProgress;
	
	private int credits = START_CREDITS;
	private Map<Language, LevelProgress> levelProgress = new HashMap<Language, LevelProgress>();
	private List<UsedHint> usedHints = new ArrayList<UsedHint>();
	private ExtraWords extraWords = new ExtraWords();
	private RewardStatus rewardStatus = new RewardStatus();
	
	private PlayerStatus() {
	}
	
	public LevelProgress getLevelProgress() {
		return getLevelProgress(Localization.getInstance().getLanguage());
	}
	
	public LevelProgress getLevelProgress(Language language) {
		// Only the current language switches to random mode, since hasCompletedAllLevels checks
		// the current language; other languages keep their stored progress.
		if (hasCompletedAllLevels() && language == Localization.getInstance().getLanguage()) {
			if (randomLevelProgress == null) {
				randomLevelProgress = new LevelProgress(language);
			}
			return randomLevelProgress;
		}
		
		return findLevelProgress(language);
	}
	
	private LevelProgress findLevelProgress(Language language) {
		LevelProgress levelProgress = this.levelProgress.get(language);
		// Creates and registers progress for a language on first access, so the map only grows.
		if (levelProgress == null) {
			levelProgress = new LevelProgress(language);
			this.levelProgress.put(language, levelProgress);
		}
		
		return levelProgress;
	}

	public LevelProgress createCustomLevelProgress() {
		return new LevelProgress(Localization.getInstance().getLanguage());
	}
	
	public LevelProgress getSpecificLevelProgress() {
		Language language = Localization.getInstance().getLanguage();
		
		if (specificLevelProgress == null || specificLevelProgress.language != language) {
			specificLevelProgress = new LevelProgress(language);
		}
		return specificLevelProgress;
	}
	
	public void completeLevel() {
		completeLevel(getLevelProgress().level());
	}
	
	public void completeLevel(int level) {
		completeLevel(Localization.getInstance().getLanguage(), level);
	}
	
	public void completeLevel(Language language, int level) {
		if (hasCompletedAllLevels()) {
			completeRandomLevel(language);
		} else {
			LevelProgress levelProgress = getLevelProgress(language);
			// Advances only when the completed level is the current one or a later one: at level
			// 5, completing 5 moves to 6, while completing 3 changes nothing.
			if (levelProgress.level() <= level) {
				levelProgress.setLevel(level + 1);
			}
			
			LevelTracker levelTracker = Settings.getInstance().getLevelTracker();
			if (levelTracker != null) {
				Events.levelEnded(levelTracker);
			}
		}
	}
	
	private void completeRandomLevel(Language language) {
		if (randomLevelProgress == null) {
			randomLevelProgress = new LevelProgress(language);
		}
		
		int levelCount = LevelManager.getInstance().getLevelCount();
		// MathUtils.random is inclusive at both ends, so with 200 levels this picks 1 to 199.
		int level = MathUtils.random(1, levelCount - 1);
		randomLevelProgress.setLevel(level);
		
		store();
	}

	public boolean hasCompletedAllLevels() {
		// Progress past the last level, for example level 201 of 200, means every level is done.
		return findLevelProgress(Localization.getInstance().getLanguage()).level() > LevelManager.getInstance().getLevelCount();
	}
	
	public synchronized int getAvailableCredits() {
		return credits;
	}
	
	public synchronized void addCredits(int credits) {
		setCredits(this.credits + credits);
	}
	
	public synchronized void setCredits(int credits) {
		this.credits = credits;
		// Saves right away, then notifies listeners with the new total.
		storeNow();
		reportCreditsChanged();
	}
	
	public synchronized boolean useCredits(int credits) {
		int available = getAvailableCredits();
		// When credits fall short nothing changes and false is returned; otherwise the amount is
		// deducted, saved, reported and logged as spent.
		boolean canUse = credits <= available;
		
		if (canUse) {
			setCredits(available - credits);
			Events.spentCredits(credits);
		}
		
		return canUse;
	}
	
	private synchronized void reportCreditsChanged() {
		for (Callback1<Integer> listener : creditsAmountChangedListeners) {
			listener.invoke(credits);
		}
	}
	
	public void listenForCreditsAmountChanged(Callback1<Integer> listener) {
		creditsAmountChangedListeners.add(listener);
	}
	
	/**
	 * Records hints for one word of a level, charges the configured hint cost and updates the
	 * account and event counts.
	 */
	public void useHint(int level, int wordIndex, int wordCount, int hints) {
		UsedHint usedHint = getUsedHint(level);
		usedHint.setWordCount(wordCount);
		usedHint.addHintsForWord(wordIndex, hints);
		useCredits(AppConfig.getInstance().getHintCost());
		
		AccountData.getInstance().useHint();
		
		Events.usedHint();
	}
	
	public UsedHint getUsedHint(int level) {
		return getUsedHint(Localization.getInstance().getLanguage(), level);
	}
	
	public UsedHint getUsedHint(Language language, int level) {
		UsedHint usedHint = null;
		for (UsedHint hint : usedHints) {
			if (hint.language == language && hint.level == level) {
				usedHint = hint;
				break;
			}
		}
		// The first lookup for a language and level creates and stores an empty record.
		if (usedHint == null) {
			usedHint = new UsedHint(language, level);
			usedHints.add(usedHint);
			store();
		}
		
		return usedHint;
	}
	
	/**
	 * Stores before notifying, so listeners see saved state; reset passes null.
	 */
	protected void reportLevelProgressChanged(LevelProgress levelProgress) {
		store();
		for (Callback1<LevelProgress> listener : levelProgressChangedListeners) {
			listener.invoke(levelProgress);
		}
	}
	
	public void listenForLevelProgressChanged(Callback1<LevelProgress> listener) {
		levelProgressChangedListeners.add(listener);
	}

	public ExtraWords getExtraWords() {
		return extraWords;
	}

	public RewardStatus getRewardStatus() {
		return rewardStatus;
	}

	/**
	 * Returns the player to a fresh start: default credits, no level or reward progress, and a new
	 * random seed with reshuffled levels. Used hints and extra words are kept. It saves locally,
	 * pushes account data and notifies progress listeners with null.
	 */
	public void reset() {
		credits = START_CREDITS;
		levelProgress.clear();
		randomLevelProgress = null;
		specificLevelProgress = null;
		
		rewardStatus.reset();
		
		AccountData.getInstance().generateRandomSeed();
		LevelManager.getInstance().reshuffleLevels();
		
		store();
		
		AccountManager.getInstance().saveData(true);

		reportLevelProgressChanged(null);
	}
	
}
