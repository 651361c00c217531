/*
 * Holds the ordered levels of one language, addressed by 1-based level numbers.
 */
package com.belnotix.wordgame.level;

import com.belnotix.commons.localization.Language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LevelSet implements Iterable<Level> {

  public Language language;
  public List<Level> levels;

  protected LevelSet() {
    levels = new ArrayList<Level>();
  }

  public LevelSet(Language language) {
    this();
    this.language = language;
  }

  public int getLevelCount() {
    return levels.size();
  }

  public Level getLevel(int levelNr) {
    // Numbers outside 1 to the count, including 0, return null instead of throwing.
    return (levelNr > 0 && levelNr <= getLevelCount()) ? levels.get(levelNr - 1) : null;
  }

  public void updateLevelNrs() {
    int count = getLevelCount();
    // Numbers follow list order, so level i sits at list index i - 1.
    for (int i = 1; i <= count; ++i) {
      getLevel(i).setNr(i);
    }
  }

  @Override
  public Iterator<Level> iterator() {
    return levels.iterator();
  }

  @Override
  public String toString() {
    return "LevelSet: " + language;
  }
}
