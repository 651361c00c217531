/*
 * Builds one target word as a row or column of pooled Letter tiles, sized to fit this group while
 * keeping the tile drawable's aspect ratio. setup depends on the group already having its size,
 * since tile size and spacing come from getWidth and getHeight; it frees the previous tiles to the
 * pool and builds new ones. Each tile's look follows the WordStatus: completed words use the
 * default design, hinted positions the hint design and the rest the position design, with stars on
 * unhinted positions below the star count. complete counts the starred tiles while animating all
 * of them.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.status.WordStatus;

public class Word extends BaseWidgetGroup {

    /**
     * Tiles in word order; getLetters returns this same Array.
     */
    private final Array<Letter> letters = new Array<>();
    private final Vector2 letterSize = new Vector2();

    private final Pool<Letter> letterPool;
    private WordStatus wordStatus;
    private LabelDrawLayer labelDrawLayer;

    private boolean horizontal = true;
    /**
     * Number of leading positions that may carry a star.
     */
    private int stars;

    public Word(Pool<Letter> letterPool, LabelDrawLayer labelDrawLayer) {
        super();

        this.letterPool = letterPool;
        this.labelDrawLayer = labelDrawLayer;
    }

    public void setup(WordStatus wordStatus, boolean horizontal, int stars) {
        this.wordStatus = wordStatus;
        this.stars = stars;
        this.horizontal = horizontal;

        clearLetters();

        setupLetters();
    }

    private void clearLetters() {
        for (Letter letter : letters) {
            if (letter != null) {
                letterPool.free(letter);
            }
        }

        letters.clear();
    }

    private void setupLetters() {

        int wordLength = wordStatus.word.length();

        float initX;
        float initY;
        float padding;

        Drawable drawable = Letter.DRAWABLE;

        if (horizontal) {
            letterSize.y = getHeight();
            // Fills the height first and scales width by the drawable's min-size ratio; if the
            // word is then too wide, width is fitted instead.
            letterSize.x = letterSize.y / drawable.getMinHeight() * drawable.getMinWidth();

            if (letterSize.x * wordLength > getWidth()) {
                letterSize.x = getWidth() / wordLength;
                letterSize.y = letterSize.x / drawable.getMinWidth() * drawable.getMinHeight();
            }

            padding = letterSize.x * 0.03f;
            // Centres the row including its gaps: width 600, six 80-wide tiles and padding 2.4
            // give (600 - 480 - 12) / 2 = 54.
            initX = (getWidth() - letterSize.x * wordLength - padding * (wordLength - 1)) / 2.0f;
            initY = getHeight() / 2.0f;
        } else {
            letterSize.x = getWidth();
            letterSize.y = letterSize.x / drawable.getMinWidth() * drawable.getMinHeight();

            if (letterSize.y * wordLength > getHeight()) {
                letterSize.y = getHeight() / wordLength;
                letterSize.x = letterSize.y / drawable.getMinHeight() * drawable.getMinWidth();
            }

            padding = letterSize.x * 0.03f;
            initX = getWidth() / 2.0f - letterSize.x / 2.0f;
            // initY is the first tile's centre, placed so the column of centres is symmetric about
            // the middle of the group.
            initY = getHeight() - (getHeight() - letterSize.y * (wordLength - 1) - (wordLength - 1) * padding) / 2.0f;
        }

        for(int i = 0; i < wordLength; i++) {
            char letter = wordStatus.word.charAt(i);
            Letter actor = letterPool.obtain();
            actor.setLabelDrawLayer(labelDrawLayer);

            actor.setSize(letterSize.x, letterSize.y);
            actor.setOrigin(Align.center);
            // Align.left makes (initX, initY) the tile's left edge and vertical centre.
            actor.setPosition(initX, initY, Align.left);
            actor.setCharacter(letter);

            addActor(actor);
            letters.add(actor);

            // Stars skip hinted positions: with 1 hint and 3 stars, positions 1 and 2 get stars.
            if (i >= wordStatus.hints && i < stars) {
                actor.showStar();
            }

            // Completion takes precedence over hints when choosing the design.
            if (wordStatus.completed) {
                actor.setDefaultDesign();
            } else if (i < wordStatus.hints) {
                actor.setHintDesign();
            } else {
                actor.setPositionDesign();
            }

            if (horizontal) {
                initX += (letterSize.x + padding);
            } else {
                // Vertical tiles step by size plus padding, as horizontal ones do.
                initY -= (letterSize.y + padding);
            }
        }

        labelDrawLayer.toFront();
    }

    /**
     * Returns how many tiles carried a star; the local count hides the stars field.
     */
    public int complete() {
        int stars = 0;

        for (Letter letter : letters) {
            if (letter.hasStar()) {
                stars++;
            }

            letter.animateCompletion(0.1f);
        }

        AudioManager.getInstance().playSound(GameAudioTrack.WORD_COMPLETE);

        return stars;
    }

    public void showHint(int position) {

        // Positions past the end of the word are ignored.
        if (position < letters.size) {
            Letter letter = letters.get(position);
            letter.animateHint();
        }
    }

    public WordStatus getStatus() {
        return wordStatus;
    }

    public int getStars() {
        return stars;
    }

    public Array<Letter> getLetters() {
        return letters;
    }
}
