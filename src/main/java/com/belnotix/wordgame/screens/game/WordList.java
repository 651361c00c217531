/*
 * Holds the board of target words in one of two modes: a crossword grid when a pattern string is
 * given, or one or two columns of Word actors otherwise. After setup, whether grid is null selects
 * the mode for completeWord, useHint, getWordCount and layout. completeWord finds a guessed word,
 * animates it and reports its stars and position; useHint picks the least-hinted unfinished word
 * and reveals letters by raising its WordStatus.hints. Letters and Words come from pools, and the
 * letter pool is also handed to the WordDisplay. reset returns everything to the pools and clears
 * them.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.scene.ParticleEffectPool;
import com.belnotix.wordgame.status.WordStatus;

import java.util.ArrayList;
import java.util.List;

public class WordList extends BaseWidgetGroup {
    /**
     * The pool reads effectPool only when it creates a Letter, which happens after the constructor
     * has set the field.
     */
    private final Pool<Letter> letterPool = new Pool<Letter>() {
        @Override
        protected Letter newObject() {
            return new Letter(true, effectPool);
        }
    };
    private final Pool<Word> wordPool = new Pool<Word>() {
        @Override
        protected Word newObject() {
            return new Word(letterPool, labelDrawLayer);
        }
    };
    private final Array<Word> listWords = new Array<>();
    /**
     * gridWords and gridWordLetters are parallel: index i holds a word's status and its letters in
     * order, and crossing words share the same Letter instances.
     */
    private final List<WordStatus> gridWords = new ArrayList<>();
    private final Array<Array<Letter>> gridWordLetters = new Array<>();
    private WordDisplay wordDisplay;
    /**
     * Indexed as [row][col]; empty cells stay null, and the array is non-null only in grid mode.
     */
    private Letter[][] grid;
    private LabelDrawLayer labelDrawLayer;
    private ParticleEffectPool effectPool;

    public WordList() {
        setBackground("wordlist-bg");
        wordDisplay = new WordDisplay(letterPool);

        labelDrawLayer = new LabelDrawLayer();
        addActor(labelDrawLayer);

        ParticleEffect effect = Assets.getInstance().get("img/word-win.p", ParticleEffect.class);
        effectPool = new ParticleEffectPool(effect, 6, 50);
    }

    /**
     * A null pattern selects list mode.
     */
    public void setup(final List<WordStatus> words, final String pattern, final int numStars) {
        if (pattern != null) {
            setupGrid(words, pattern, numStars);
        } else {
            setupList(words, numStars);
        }
    }

    private void setupGrid(final List<WordStatus> words, final String pattern, final int numStars) {
        resetGrid();
        gridWords.addAll(words);

        final int wordCount = words.size();

        //Create Grid
        String[] directions = pattern.split("(?<=[hv])", 0);
        // The pattern is split after each 'h' or 'v', giving one token per word (column digit, row
        // digit, direction), and must have at least as many tokens as there are words; for example
        // "00h20v" gives "00h" and "20v". This loop finds the grid extent: "20v" with a
        // four-letter word needs 3 columns and 4 rows.
        int cols = 0, rows = 0;
        for (int i = 0; i < wordCount; i++) {
            String direction = directions[i];
            int x = direction.charAt(0) - '0';
            int y = direction.charAt(1) - '0';
            int length = words.get(i).word.length();
            // Holds the character code; anything other than 'h' is laid out vertically.
            int dir = direction.charAt(2);
            int width = x + (dir == 'h' ? length : 1);
            int height = y + (dir == 'h' ? 1 : length);
            cols = width <= cols ? cols : width;
            rows = height <= rows ? rows : height;
        }
        grid = new Letter[rows][cols];

        //Populate letters
        for (int i = 0; i < wordCount; i++) {
            String direction = directions[i];
            WordStatus status = words.get(i);
            String word = status.word;
            int x = direction.charAt(0) - '0';
            int y = direction.charAt(1) - '0';
            int length = status.word.length();
            int dir = direction.charAt(2);

            Array<Letter> wordChars = new Array<>();
            for (int j = 0; j < length; j++) {
                int col = dir == 'h' ? x + j : x;
                int row = dir == 'h' ? y : y + j;
                Letter letter;
                boolean recreated = false;
                // The first word to reach a cell creates its Letter; later crossing words reuse
                // it.
                if (grid[row][col] == null) {
                    char character = word.charAt(j);
                    letter = letterPool.obtain();
                    letter.setCharacter(character);
                    letter.setLabelDrawLayer(labelDrawLayer);
                    addActor(letter);
                    grid[row][col] = letter;
                } else {
                    letter = grid[row][col];
                    // A shared cell keeps its earlier design when it is already default, or when
                    // it is not in position design and this word is not completed; otherwise this
                    // word restyles it. Example: a cell hinted by an earlier word that this
                    // completed word crosses is set to default.
                    recreated = letter.isDefaultDesign() || !letter.isPositionDesign() && !status.completed;
                }

                if (!recreated) {
                    // Stars go only on the last word, on letters after its hints and below
                    // numStars: with hints 1 and numStars 3, letters 1 and 2 get stars.
                    if (i == wordCount - 1 && j >= status.hints && j < numStars) {
                        letter.showStar();
                    }

                    // Design priority is completed, then the first hints letters, then hidden.
                    if (status.completed) {
                        letter.setDefaultDesign();
                    } else if (j < status.hints) {
                        letter.setHintDesign();
                    } else {
                        letter.setPositionDesign();
                    }
                }

                wordChars.add(letter);
            }

            gridWordLetters.add(wordChars);
        }

        layoutGrid();
    }

    private void setupList(final List<WordStatus> words, final int numStars) {
        resetWordList();

        // Of the width, 20% is left as margin split over both sides; 9% of the height is reserved
        // at the top. Up to four words use one column, otherwise two filled column by column:
        // seven words give 4 rows, with indices 0–3 in the first column and 4–6 in the second.
        float margin = getWidth() * 0.20f;
        float topMargin = getHeight() * 0.09f;
        float width = getWidth() - margin;
        float height = getHeight() - topMargin;
        int wordCount = words.size();
        int columns = (wordCount <= 4) ? 1 : 2;
        int rows = (int) Math.ceil(wordCount / (double) columns) ;

        float rowHeight = getHeight() * 0.32f;
        // charHeight is the row pitch: the usable height divided by rows plus half a row, capped
        // at 32% of the widget height.
        float charHeight = (height) / (rows + 0.5f);
        if (charHeight > rowHeight)
            charHeight = rowHeight;

        if (columns >= 2) {
            // Column widths come from the word lengths at index wordCount/2 and at the last index;
            // the letter pitch fits both plus a 0.6-letter gap into the usable width.
            int maxLengthA = words.get(wordCount / 2).word.length();
            int maxLengthB = words.get(wordCount - 1).word.length();

            float charWidth = (width) / (maxLengthA + maxLengthB + 0.6f);
            float letterHeight = charWidth / Letter.DRAWABLE.getMinWidth() * Letter.DRAWABLE.getMinHeight();

            // Letters may be at most 90% of the row pitch tall; the width is then rescaled to keep
            // the drawable's aspect.
            if (letterHeight >= charHeight * 0.9f) {
                letterHeight = charHeight * 0.9f;
                charWidth = letterHeight / Letter.DRAWABLE.getMinHeight() * Letter.DRAWABLE.getMinWidth();
            }

            float offsetA = charWidth * maxLengthA;
            float offsetB = charWidth * maxLengthB;
            float offsetX = charWidth * 0.6f;

            float startX = margin / 2;
            for (int col = 0; col < columns; col++) {
                // The block of rows is centred vertically, and the first word's centre sits half a
                // row below the top of the block.
                float startY = (getHeight() - rows * charHeight) / 2 + (rows-0.5f) * charHeight;

                for (int row = 0; row < rows; row++) {
                    int index = col * rows + row;
                    if (index < wordCount) {
                        WordStatus word = words.get(index);
                        Word actor = wordPool.obtain();
                        addActor(actor);
                        actor.setSizeX(word.word.length() * charWidth, letterHeight);
                        actor.setPositionX(startX, startY, Align.left);
                        startY -= charHeight;
                        // Only the last word receives stars.
                        actor.setup(word, true, index == wordCount -1 ? numStars : 0);
                        listWords.add(actor);
                    }
                }
                // If both columns and the gap fit, the second column is right-aligned against the
                // right margin; otherwise it starts right after the first column plus a 0.6-letter
                // gap.
                if (offsetA + offsetB + offsetX < width) {
                    startX = getWidth() - margin / 2 - offsetB;
                } else {
                    startX += offsetA + offsetX;
                }
            }
        } else {
            // The last word's length sets the letter width, so that word spans the full usable
            // width unless the height cap shrinks it.
            int maxLength = words.get(wordCount - 1).word.length();

            float charWidth = width / maxLength;
            float letterHeight = charWidth / Letter.DRAWABLE.getMinWidth() * Letter.DRAWABLE.getMinHeight();
            if (letterHeight >= charHeight * 0.9f) {
                letterHeight = charHeight * 0.9f;
                charWidth = letterHeight / Letter.DRAWABLE.getMinHeight() * Letter.DRAWABLE.getMinWidth();
            }

            float yMargin = getHeight() * 0.02f;
            // Same vertical centring as the two-column case, raised by 2% of the height.
            float startY = (getHeight() - rows * charHeight) / 2 + (rows-0.5f) * charHeight + yMargin;
            for (int i = 0; i < words.size(); i++) {
                WordStatus word = words.get(i);
                Word actor = wordPool.obtain();
                addActor(actor);
                actor.setSizeX(word.word.length() * charWidth, letterHeight);
                actor.setPositionX(0.5f, startY, Align.center);
                startY -= charHeight;
                actor.setup(word, true, i == wordCount -1 ? numStars : 0);

                listWords.add(actor);
            }
        }
    }

    /**
     * Returns null when the word is not on the board; matching ignores case.
     */
    public CompletedWord completeWord(final String word) {
        CompletedWord cWord = null;

        if (grid != null) {
            //Grid game
            int index = -1;
            Array<Letter> letters = null;
            for (int i = 0; i < getWordCount(); i++) {
                WordStatus wordStatus = gridWords.get(i);
                if (wordStatus.word.equalsIgnoreCase(word)) {
                    index = i;
                    letters = gridWordLetters.get(index);
                    break;
                }
            }
            if (letters != null) {
                int stars = 0;
                for (Letter letter : letters) {
                    if (letter.hasStar()) {
                        stars++;
                    }
                    letter.animateCompletion(0.1f);
                }

                // The reward is placed at the middle letter's centre: index 2 for both four- and
                // five-letter words.
                Letter middle = letters.get(letters.size / 2);

                // In grid mode the completion sound is played here.
                AudioManager.getInstance().playSound(GameAudioTrack.WORD_COMPLETE);

                cWord = new CompletedWord(word, stars, middle.getX(Align.center), middle.getY(Align.center));
            }
        } else {
            //List game
            Word listWord = null;
            // There is no break, so with duplicate words the last match is used.
            for (Word w : listWords) {
                if (w.getStatus().word.equalsIgnoreCase(word)) {
                    listWord = w;
                }
            }
            if (listWord != null) {
                // Word.complete returns the number of stars on that word.
                int stars = listWord.complete();
                cWord = new CompletedWord(word, stars, listWord.getX(Align.center), listWord.getY(Align.center));
            }
        }

        return cWord;
    }

    /**
     * Returns null when no unfinished word has a hidden letter left.
     */
    public Hint useHint() {
        Hint hint;
        if (grid != null) {
            //Grid game
            int wordIndex = Integer.MAX_VALUE;
            int minHints = Integer.MAX_VALUE;
            // Searching backwards with <= means ties go to the lowest index.
            // Integer.MAX_VALUE means no word qualified.
            for (int i = getWordCount() - 1; i >= 0; i--) {
                WordStatus wordStatus = gridWords.get(i);
                if (!wordStatus.completed) {
                    if (wordStatus.hints < wordStatus.word.length() && wordStatus.hints <= minHints) {
                        minHints = wordStatus.hints;
                        wordIndex = i;
                    }
                }
            }
            if (wordIndex >= getWordCount()) {
                hint = null;
            } else {
                // Example: hints 1, letters 1 and 2 already revealed by crossing words, letter 3
                // hidden; the loop raises hintCount to 3 and stops at letter 3, so hints becomes
                // 4. showGridHint then animates letter 1 + 3 − 1 = 3, the one newly revealed.
                int hintCount = 1;
                WordStatus wordStatus = gridWords.get(wordIndex);
                // Letters already revealed through crossing words are counted as well
                for (int i = wordStatus.hints; i < wordStatus.word.length(); i++) {
                    if (gridWordLetters.get(wordIndex).get(i).isPositionDesign()) {
                        break;
                    }
                    hintCount++;
                }
                // Without a hidden letter left, the hint reveals only what remains.
                hintCount = Math.min(hintCount, wordStatus.word.length() - wordStatus.hints);
                // This updates the same WordStatus object that was passed to setup.
                wordStatus.hints += hintCount;
                if (wordStatus.hints < wordStatus.word.length()) {
                    // Skipped when the hint reveals the word's final letter.
                    showGridHint(wordIndex, minHints + hintCount - 1);
                }

                hint = new Hint(wordIndex, hintCount);
            }
        } else {
            //List game
            int wordIndex = -1;
            int minHints = Integer.MAX_VALUE;
            for (int i = 0; i < listWords.size; i++) {
                WordStatus wordStatus = listWords.get(i).getStatus();
                if (!wordStatus.completed) {
                    // Scans forward with a strict comparison, so ties also go to the lowest index;
                    // each list hint reveals exactly one letter.
                    if (wordStatus.hints < wordStatus.word.length() && wordStatus.hints < minHints) {
                        minHints = wordStatus.hints;
                        wordIndex = i;
                    }
                }
            }
            if (wordIndex < 0) {
                hint = null;
            } else {
                WordStatus wordStatus = listWords.get(wordIndex).getStatus();
                wordStatus.hints += 1;
                if (wordStatus.hints < wordStatus.word.length()) {
                    // minHints is the old hint count, which is the index of the newly revealed
                    // letter.
                    showListHint(wordIndex, minHints);
                }

                hint = new Hint(wordIndex, 1);
            }
        }

        return hint;
    }

    private void showGridHint(final int wIndex, final int lIndex) {
        if (wIndex < getWordCount()) {
            Letter letter = gridWordLetters.get(wIndex).get(lIndex);
            // Letters already in default design, completed through a crossing word, are not
            // animated.
            if (!letter.isDefaultDesign()) {
                letter.animateHint();
            }
        }
    }

    private void showListHint(final int listIndex, final int charIndex) {
        if (listIndex < listWords.size) {
            listWords.get(listIndex).showHint(charIndex);
        }
    }

    public int getWordCount() {
        return (grid != null) ? gridWords.size() : listWords.size;
    }

    @Override
    public void reset() {
        wordDisplay.reset();
        // Clearing here discards letters freed so far, including those the display just returned;
        // grid letters freed later by resetGrid stay in the pool.
        letterPool.clear();
        labelDrawLayer.clearLabels();

        resetWordList();

        resetGrid();
    }

    private void resetWordList() {
        for (Word word : listWords) {
            wordPool.free(word);
        }
        // Words are freed and then the pool is emptied, so the next setup creates new Word actors.
        wordPool.clear();
        listWords.clear();
    }

    private void resetGrid() {
        // Shared cells appear once in the grid, so each letter is detached and freed once.
        if (grid != null) {
            for (Letter[] row : grid) {
                for (Letter value : row) {
                    if (value != null) {
                        value.remove();
                        letterPool.free(value);
                    }
                }
            }
            grid = null;
        }
        gridWordLetters.clear();
        gridWords.clear();
    }

    @Override
    public void layout() {
        super.layout();

        wordDisplay.setSizeRelative(0.9f, 0.22f, this);
        wordDisplay.setPositionRelative(0.5f, 0.07f, 2, this);

        layoutGrid();
    }

    private void layoutGrid() {
        if (grid != null) {
            float margin = getWidth() * 0.2f;
            float yMargin = getHeight() * 0.1f;

            float width = getWidth() - margin;
            float height = getHeight() - yMargin;

            int numCols = grid[0].length;
            int numRows = grid.length;

            // When either dimension is three or fewer, the usable height becomes 80% of the widget
            // instead of 90%.
            if (numCols <= 3 || numRows <= 3) {
                height = getHeight() * 0.8f;
            }

            // Tiles first fill the usable width; if the rows would overflow the height, they are
            // scaled down by height instead. Example: width 800 and 8 columns give 100-wide tiles;
            // 6 rows of height 110 need 660, which is more than 540, so the tile height becomes
            // 90.
            float tileSize = width / numCols;
            float tileHeight = tileSize / Letter.DRAWABLE.getMinWidth() * Letter.DRAWABLE.getMinHeight();
            if (numRows * tileHeight > height) {
                tileHeight = height / numRows;
                tileSize = tileHeight / Letter.DRAWABLE.getMinHeight() * Letter.DRAWABLE.getMinWidth();
            }

            float offsetX = (getWidth() - numCols * tileSize) / 2;
            // y of the top row: the grid block is centred vertically, and higher row numbers move
            // down by one tile height each.
            float offsetY = getHeight() - ((getHeight() - numRows * tileHeight) / 2) - tileHeight * 0.95f;
            for (int row = 0; row < grid.length; row++) {
                for (int col = 0; col < grid[row].length; col++) {
                    Letter letter = grid[row][col];
                    if (letter != null) {
                        letter.setSize(tileSize, tileHeight);
                        letter.setOrigin(Align.center);
                        letter.setPosition(col * tileSize + offsetX, offsetY - row * tileHeight);
                    }
                }
            }

            labelDrawLayer.toFront();
        }
    }

    public WordDisplay getWordDisplay() {
        return wordDisplay;
    }

    /**
     * Result of completeWord: the matched word, its star count and a centre point in this group's
     * coordinates.
     */
    public static class CompletedWord {
        public String word;
        public int stars;
        public float x;
        public float y;

        CompletedWord(String word, final int stars, final float x, final float y) {
            this.word = word;
            this.stars = stars;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Result of useHint: the index of the hinted word in the current mode's word list and how many
     * letters were revealed.
     */
    public static class Hint {
        public int wordIndex;
        public int hintCount;

        Hint(int wordIndex, final int hintCount) {
            this.wordIndex = wordIndex;
            this.hintCount = hintCount;
        }
    }
}
