package com.belnotix.wordgame.status;

/**
 * The state of one word of the current level, stored with the level's progress (the field names
 * are the stored format).
 */
public class WordStatus {
    public String word;
    public boolean completed;
    /** The number of the word's letters revealed by hints. */
    public int hints;

    public WordStatus() {
    }

    /**
     * A new word is not completed and has no letters revealed.
     */
    public WordStatus(String word) {
        this.word = word;
    }
}
