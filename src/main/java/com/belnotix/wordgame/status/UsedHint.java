package com.belnotix.wordgame.status;

import com.belnotix.commons.localization.Language;

/**
 * The hints bought in one level of one language, counted per word.
 */
public class UsedHint {
    public Language language;
    public int level;
    /**
     * The array starts empty, so setWordCount must come before addHintsForWord.
     */
    private int[] hints = new int[0];

    public UsedHint() {
    }

    public UsedHint(Language language, int level) {
        this.language = language;
        this.level = level;
    }

    /**
     * Sizes the counts to the level's words, keeping those already counted.
     */
    public void setWordCount(int wordCount) {
        // Growing pads with zeros. Shrinking drops the counts past the new size: [2, 0, 1] sized
        // to 2 becomes [2, 0].
        if (hints.length != wordCount) {
            int[] counts = new int[wordCount];
            System.arraycopy(hints, 0, counts, 0, Math.min(hints.length, wordCount));
            hints = counts;
        }
    }

    public void addHintsForWord(int wordIndex, int hints) {
        // wordIndex must be below the size last set, or an ArrayIndexOutOfBoundsException is
        // thrown.
        this.hints[wordIndex] += hints;
    }
}
