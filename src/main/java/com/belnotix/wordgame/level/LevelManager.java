package com.belnotix.wordgame.level;

import com.badlogic.gdx.b.a_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.k;
import com.badlogic.gdx.utils.aa;
import com.badlogic.gdx.utils.o;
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
  
  private final aa<Language, LevelSet> loadedLevelSets = new aa<Language, LevelSet>();
  
  private o shuffledLevels;
  private int ignoredLevels;
  private int lastCheckedIgnoredLevelsLevel;
  
  /**
   * Shuffling depends on the seed, so the seed must exist before reshuffleLevels runs.
   */
  private LevelManager() {
    shuffledLevels = new o();

    // generate a random seed for unregistered accounts without one
    if ((AccountData.getInstance().getRandomSeed() <= 0) && !AccountManager.getInstance().isRegistered()) {
      AccountData.getInstance().generateRandomSeed();
    }

    reshuffleLevels();
  }

  private void loadLevelSet(Language language, GameMode gameMode) {
    // A new game mode invalidates every cached set, because the cache is keyed only by language.
    if (this.gameMode != gameMode) {
      this.gameMode = gameMode;
      // get rid of obsolete level sets
      loadedLevelSets.a();
    }

    if(loadedLevelSets.d(language)) {
      activeLevelSet = loadedLevelSets.a(language);
    }
    else {
      // For example: levels/board/<language code>.levels. A missing file throws.
      String levelSetPath = String.format("levels/%s/%s.levels", gameMode == GameMode.CrossWord ? "crossword" : "board", language.getCode());
      a_2 levelSetFile = g.files.internal(levelSetPath);
      
      if (!levelSetFile.exists()) {
        throw new RuntimeException("LevelSet not found: " + levelSetPath);
      }
      
      activeLevelSet = StorageManager.getInstance().get(LevelSet.class, levelSetFile);
      // Numbers levels from 1 in file order.
      activeLevelSet.updateLevelNrs();
      
      loadedLevelSets.a(language, activeLevelSet);
    }
  }

  private LevelSet getActiveLevelSet() {
    if (activeLevelSet == null) {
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

  /**
   * Super users, and numbers at or beyond the level count, bypass the shuffle.
   */
  public int getOriginalLevelNr(int levelNr) {
    // calculate "real" level from selected level
    if (levelNr < getActiveLevelSet().getLevelCount() && !Debug.isSuperUser()) {
      // Only the most recent level number is cached. Calling with alternating numbers recomputes
      // every time.
      if (lastCheckedIgnoredLevelsLevel != levelNr) {
        lastCheckedIgnoredLevelsLevel = levelNr;
        findIgnoredLevels(levelNr);
      }
      // Skips mapped entries that point past the end of the set. Numbers without a mapping map to
      // themselves.
      levelNr = shuffledLevels.b(ignoredLevels + levelNr, levelNr);
    }

    return levelNr;
  }

  public void reshuffleLevels() {
    // Without a seed, the map stays empty and every level maps to itself.
    shuffledLevels.a();

    // only shuffle when seed is available
    long seed = AccountData.getInstance().getRandomSeed();
    if (seed > 0) {
      Random random = new k(seed);

      // we don't want to shuffle the first few levels
      for (int i = 0; i <= 20; ++i) {
        shuffledLevels.a(i, i);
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
    // A Fisher-Yates shuffle. A fixed seed gives the same order on every run.
    for (int i = levels.length - 1; i >= 0; --i) {
      final int randomLevel = random.nextInt(i + 1);
      final int tmp = levels[i];
      levels[i] = levels[randomLevel];
      levels[randomLevel] = tmp;
    }
    for (int i = levels.length - 1; i >= 0; --i) {
      shuffledLevels.a(firstLevel + i, levels[i]);
    }
  }

  private void findIgnoredLevels(int levelNr) {
    ignoredLevels = 0;
    int levelCount = getActiveLevelSet().getLevelCount();
    if (levelNr < levelCount) {
      // The bound grows as ignoredLevels grows, so each target found past the end extends the scan
      // by one entry.
      for (int i = 0; i <= ignoredLevels + levelNr; ++i) {
        if (shuffledLevels.b(i, i) >= levelCount) {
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
