/*
 * Loads each shipped level file for the crossword and board modes in English and German, and
 * checks that each set holds enough levels with words already in the game's sort order. Crossword
 * levels are then laid out on a grid to check that letters agree where words cross and that each
 * word can be spelled from the level's characters. Board levels are filled into a grid, and every
 * word must be found as a path there.
 */
package com.belnotix.wordgame.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Point;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped levels load as the level manager loads them, in the form the game's grids need. */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    /**
     * Reads the file through StorageManager and numbers its levels, as the game does, then fails
     * unless the set holds at least atLeast levels.
     */
    private static LevelSet load(String mode, String code, int atLeast) {
        CommonsTestSupport.android();
        LevelSet set = StorageManager.getInstance().get(LevelSet.class, Gdx.files.internal("levels/" + mode + "/" + code + ".levels"));
        set.updateLevelNrs();
        assertTrue(mode + " " + code, set.getLevelCount() >= atLeast);
        for (Level level : set) {
            // Sorting a copy and comparing it with the original fails on any level whose words are
            // not already ordered by Level.WordComparator.
            String[] sorted = level.getWords().clone();
            Arrays.sort(sorted, new Level.WordComparator());
            assertArrayEquals(level.toString(), sorted, level.getWords());
        }
        return set;
    }

    @Test
    public void crosswordWordsLieOnTheBoardWhereTheirCrossingsAgree() {
        for (String code : new String[] {"en", "de"}) {
            for (Level level : load("crossword", code, code.equals("en") ? 7 : 3)) {
                // The lookbehind splits after every h or v, so "03h12v" becomes "03h" and "12v":
                // column digit, row digit, then direction.
                String[] places = level.getBoard().split("(?<=[hv])");
                assertEquals(level.toString(), level.getWords().length, places.length);
                Grid grid = new Grid(20, 20);
                int crossings = 0;
                for (int i = 0; i < places.length; i++) {
                    String word = level.getWords()[i];
                    for (int j = 0; j < word.length(); j++) {
                        boolean across = places[i].charAt(2) == 'h';
                        // One digit each, so start cells stay within 0 to 9 of the 20-by-20 grid.
                        int col = places[i].charAt(0) - '0' + (across ? j : 0);
                        int row = places[i].charAt(1) - '0' + (across ? 0 : j);
                        char there = grid.get(col, row);
                        assertTrue(level + " " + word, there == '_' || there == word.charAt(j));
                        crossings += there == '_' ? 0 : 1;
                        grid.set(col, row, word.charAt(j));
                    }
                    String letters = level.getCharacters();
                    for (char c : word.toCharArray()) {
                        assertTrue(level + " " + word, letters.indexOf(c) >= 0);
                        // Each letter is used up once, so a word cannot need a letter more times
                        // than the characters hold; the list starts afresh for each word.
                        letters = letters.replaceFirst(String.valueOf(c), "");
                    }
                }
                // Across the whole level, the words must meet at least one earlier cell for each
                // word after the first; for example, four words need three or more crossings.
                assertTrue(level.toString(), crossings >= places.length - 1);
            }
        }
    }

    @Test
    public void boardWordsArePathsOfTheirOwnCells() {
        for (String code : new String[] {"en", "de"}) {
            for (Level level : load("board", code, code.equals("en") ? 7 : 3)) {
                // For a 12-letter board, the square root gives 3, and since 9 < 12 the grid is
                // built with 3 and 4; a 9-letter board gives 3 and 3.
                int width = (int) Math.sqrt(level.getBoard().length());
                Grid grid = new Grid(width, width * width < level.getBoard().length() ? width + 1 : width);
                grid.fill(level.getBoard());
                for (String word : level.getWords()) {
                    Array<Point> path = grid.findSequence(word);
                    assertNotNull(level + " " + word, path);
                    assertEquals(word.length(), path.size);
                    // Removing the path means that each later word has to be found in cells that
                    // no earlier word took.
                    grid.removeSequence(path);
                }
            }
        }
    }
}
