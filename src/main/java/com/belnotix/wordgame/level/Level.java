/*
 * Holds one level's optional board string, its words, a star count, and the number LevelSet
 * assigns. create sorts the words so the longest comes last, and both getCharacters and the star
 * cap read that last word.
 */
package com.belnotix.wordgame.level;

import java.util.Arrays;
import java.util.Comparator;

public class Level {

  private String board;
  private String[] words;
  private int level;
  private int stars;
  
  public static Level create(String[] words) {
    return create(null, words, 0);
  }
  
  public static Level create(String board, String[] words) {
    return create(board, words, 0);
  }

  public static Level create(String board, String[] words, int stars) {
      Level level = new Level();
      level.board = board;
      level.words = words;
      // Sorts the passed array in place, so the caller's array is reordered too.
      Arrays.sort(level.words, new WordComparator());

      level.setStars(stars);
      
      return level;
  }

  public void setNr(int level) {
    this.level = level;
  }

  public int getNr() {
    return level;
  }

  public String getBoard() {
    return board;
  }

  public String getCharacters() {
    return words[words.length - 1];
  }
  
  public String[] getWords() {
      return words;
  }
  
  public void setStars(int stars) {
    // Stars are capped at the length of the longest word; for example, 7 stars with a 5-letter
    // longest word stores 5.
    this.stars = Math.min(stars, words[words.length - 1].length());
  }
  
  public int getStars() {
    return stars;
  }

  public static class WordComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
      // Shorter words come first, and equal lengths sort alphabetically: at, act, cat.
      return (first.length() > second.length()) ? 1 : ((first.length() < second.length()) ? -1 : first.compareTo(second));
    }
  }
  
  @Override
  public String toString() {
    return (level > 0 ? String.format("Level %d: %s", level, Arrays.toString(words)) : String.format("Level: %s", Arrays.toString(words)));
  }
}
