/*
 * Lazily created singleton that loads the level set for the current language and game mode, and
 * maps the level a player selects to the level actually served. With a positive account seed, it
 * builds a seeded, repeatable permutation that keeps levels 0 to 20 fixed and shuffles each
 * chapter from 4 on. getOriginalLevelNr then skips shuffled entries that point past the loaded
 * set. Level sets are cached per language and dropped when the game mode changes.
 */
package com.belnotix.wordgame.level;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.status.Settings;

import java.util.Random;

public class LevelManager implements Localizable {

  private static LevelManager instance;

  public static LevelManager getInstance() {
    if (instance == null) {
      instance = new LevelManager();
    }
    return instance;
  }

  private LevelSet activeLevelSet;
  private GameMode gameMode;
  
  private final ObjectMap<Language, LevelSet> loadedLevelSets = new ObjectMap<Language, LevelSet>();
  
  private IntIntMap shuffledLevels;
  private int ignoredLevels;
  private int lastCheckedIgnoredLevelsLevel;
  
  private LevelManager() {
    shuffledLevels = new IntIntMap();

    // generate a random seed for unregistered accounts without one
    if ((AccountData.getInstance().getRandomSeed() <= 0) && !AccountManager.getInstance().isRegistered()) {
      AccountData.getInstance().generateRandomSeed();
    }

    // Runs after any seed generation so the first shuffle can use that seed; through
    // getLevelCount, it also loads the active level set.
    reshuffleLevels();
  }

  private void loadLevelSet(Language language, GameMode gameMode) {
    // Forces getOriginalLevelNr to recount ignored levels against the newly active set.
    lastCheckedIgnoredLevelsLevel = -1;
    if (this.gameMode != gameMode) {
      this.gameMode = gameMode;
      // get rid of obsolete level sets
      loadedLevelSets.clear();
    }

    if(loadedLevelSets.containsKey(language)) {
      activeLevelSet = loadedLevelSets.get(language);
    }
    else {
      String levelSetPath = String.format("levels/%s/%s.levels", gameMode == GameMode.CrossWord ? "crossword" : "board", language.getCode());
      FileHandle levelSetFile = Gdx.files.internal(levelSetPath);
      
      if (!levelSetFile.exists()) {
        throw new RuntimeException("LevelSet not found: " + levelSetPath);
      }
      
      activeLevelSet = StorageManager.getInstance().get(LevelSet.class, levelSetFile);
      // Gives each loaded level its 1-based position as its number.
      activeLevelSet.updateLevelNrs();
      
      loadedLevelSets.put(language, activeLevelSet);
    }
  }

  private LevelSet getActiveLevelSet() {
    // Also reloads when the game mode setting has changed since the last load.
    if (activeLevelSet == null || gameMode != Settings.getInstance().getGameMode()) {
      loadLevelSet(Localization.getInstance().getLanguage(), Settings.getInstance().getGameMode());
    }
    return activeLevelSet;
  }

  public int getLevelCount() {
    return getActiveLevelSet().getLevelCount();
  }

  public Level getLevelData(int levelNr) {
    // calculate "real" level from selected level    
    levelNr = getOriginalLevelNr(levelNr);

    return getActiveLevelSet().getLevel(levelNr);
  }

  public int getOriginalLevelNr(int levelNr) {
    // calculate "real" level from selected level
    if (levelNr < getActiveLevelSet().getLevelCount() && !Debug.isSuperUser()) {
      if (lastCheckedIgnoredLevelsLevel != levelNr) {
        lastCheckedIgnoredLevelsLevel = levelNr;
        findIgnoredLevels(levelNr);
      }
      // Shifting by ignoredLevels skips positions whose mapped level lies beyond the set.
      levelNr = shuffledLevels.get(ignoredLevels + levelNr, levelNr);
    }

    return levelNr;
  }

  public void reshuffleLevels() {
    shuffledLevels.clear();
    lastCheckedIgnoredLevelsLevel = -1;

    // only shuffle when seed is available
    long seed = AccountData.getInstance().getRandomSeed();
    if (seed > 0) {
      Random random = new RandomXS128(seed);

      // we don't want to shuffle the first few levels
      for (int i = 0; i <= 20; ++i) {
        shuffledLevels.put(i, i);
      }

      // shuffle levels within each chapter, starting with chapter 4
      int chapterCount = Chapters.getChapterForLevel(getLevelCount() - 1);
      for (int chapterNr = 4; chapterNr <= chapterCount; ++ chapterNr) {
        int firstLevelOfChapter = Chapters.getFirstLevelOfChapter(chapterNr);
        addRandomLevels(firstLevelOfChapter, firstLevelOfChapter + Chapters.getLevelCountOfChapter(chapterNr) - 1, random);
      }
    }
  }

  private void addRandomLevels(int firstLevel, int lastLevel, Random random) {
    int[] levels = new int[lastLevel - firstLevel + 1];
    for (int i = levels.length - 1; i >= 0; --i) {
      levels[i] = firstLevel + i;
    }
    // Fisher-Yates shuffle driven by the seeded generator, so the same seed always yields the same
    // order.
    for (int i = levels.length - 1; i >= 0; --i) {
      final int randomLevel = random.nextInt(i + 1);
      final int tmp = levels[i];
      levels[i] = levels[randomLevel];
      levels[randomLevel] = tmp;
    }
    for (int i = levels.length - 1; i >= 0; --i) {
      shuffledLevels.put(firstLevel + i, levels[i]);
    }
  }

  private void findIgnoredLevels(int levelNr) {
    ignoredLevels = 0;
    int levelCount = getActiveLevelSet().getLevelCount();
    if (levelNr < levelCount) {
      // The bound is re-read on each pass, so every ignored entry found extends the scan by one
      // position. ignoredLevels thus ends as the count of out-of-range entries before the shifted
      // index.
      for (int i = 0; i <= ignoredLevels + levelNr; ++i) {
        if (shuffledLevels.get(i, i) >= levelCount) {
          ++ignoredLevels;
        }
      }
    }
  }
  
  @Override
  public void onLanguageChanged(Language newLanguage) {
    loadLevelSet(newLanguage, Settings.getInstance().getGameMode());
  }
}
