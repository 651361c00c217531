/*
 * Maps level numbers to chapters and back, and computes chapter rewards. Chapters 1 to 5 end at
 * levels 5, 10, 20, 30 and 40, and every later chapter holds 20 levels. getLastLevelOfChapter is
 * the table the other methods derive from, and getChapterCount asks LevelManager for the current
 * level count.
 */
package com.belnotix.wordgame.level;

import com.belnotix.wordgame.status.PlayerStatus;

public final class Chapters {

  private static final int FIRST_CHAPTER_REWARD = 20;
  private static final int LAST_CHAPTER_REWARD = 100;
  private static final int LAST_CHAPTER = 28;

  public static int getChapterCount() {
    // Levels are numbered from 1 to the count, so this is the chapter of the highest level
    // number.
    return getChapterForLevel(LevelManager.getInstance().getLevelCount());
  }

  public static int getChapterForLevel(final int levelNr) {
    // Past level 40, chapters are 20 levels long, counted on from chapter 5: level 41 gives
    // ceil(5.05) = 6, level 60 gives 6, and level 61 gives 7.
    if (levelNr > 40) {
      return (int) Math.ceil(5 + (levelNr - 40) / 20.0f);

    } else if (levelNr > getLastLevelOfChapter(1)) {
      if (levelNr > getLastLevelOfChapter(4)) {
        return 5;
      } else if (levelNr > getLastLevelOfChapter(3)) {
        return 4;
      } else if (levelNr > getLastLevelOfChapter(2)) {
        return 3;
      } else {
        return 2;
      }
    }

    // Levels up to 5, including zero or negative numbers, fall into chapter 1.
    return 1;
  }

  public static boolean shouldRewardChapterComplete(final int levelNr) {
    return !PlayerStatus.getInstance().hasCompletedAllLevels()
        && levelNr == getLastLevelOfChapter(getChapterForLevel(levelNr));
  }

  public static int getChapterCompleteReward(final int chapterNr) {
    // Scales linearly from 20 towards 100 over 28 chapters, truncates, then rounds down to a
    // multiple of 5: chapter 10 gives 20 + 80/28*10 = 48.57, which truncates to 48 and floors to
    // 45.
    return ((int) (FIRST_CHAPTER_REWARD + (LAST_CHAPTER_REWARD - FIRST_CHAPTER_REWARD) / (float) LAST_CHAPTER * chapterNr) / 5) * 5;
  }

  public static int getFirstLevelOfChapter(final int chapterNr) {
    if (chapterNr == 1) {
      return 1;
    } else {
      return getLastLevelOfChapter(chapterNr - 1) + 1;
    }
  }

  private static int getLastLevelOfChapter(final int chapterNr) {
    final int lastLevelOfChapter;
    switch (chapterNr) {
      case 1:
        lastLevelOfChapter = 5;
        break;
      case 2:
        lastLevelOfChapter = 10;
        break;
      case 3:
        lastLevelOfChapter = 20;
        break;
      case 4:
        lastLevelOfChapter = 30;
        break;
      case 5:
        lastLevelOfChapter = 40;
        break;
      default:
        // Chapter 7 ends at 40 + 2 * 20 = 80.
        lastLevelOfChapter = getLastLevelOfChapter(5) + (chapterNr - 5) * 20;
    }
    return lastLevelOfChapter;
  }

  public static int getLevelCountOfChapter(final int chapterNr) {
    final int lastLevel = getLastLevelOfChapter(chapterNr);
    if (chapterNr != 1) {
      return lastLevel - getLastLevelOfChapter(chapterNr - 1);
    }
    return lastLevel;
  }
}
