/*
 * Selects which kind of level set is loaded, crossword or board.
 */
package com.belnotix.wordgame.level;

public enum GameMode {
  CrossWord, Board
}
