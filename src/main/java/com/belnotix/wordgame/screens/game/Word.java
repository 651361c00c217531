package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.math.n;
import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.ad;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.status.WordStatus;

/**
 * Row or column of letter tiles showing one target word, with hints, stars and completion state.
 */
public class Word extends BaseWidgetGroup {

    private final a_2<Letter> letters = new a_2<>();
    private final n letterSize = new n();

    private final ad<Letter> letterPool;
    private WordStatus wordStatus;
    private LabelDrawLayer labelDrawLayer;

    private boolean horizontal = true;
    private int stars;

    public Word(ad<Letter> letterPool, LabelDrawLayer labelDrawLayer) {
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

        // Letters go back to the shared pool before the list is cleared, so tiles are reused and
        // not leaked.
        letters.d();
    }

    private void setupLetters() {

        int wordLength = wordStatus.word.length();

        float initX;
        float initY;
        float padding;

        f drawable = Letter.DRAWABLE;

        if (horizontal) {
            // Tiles fill the cross axis keeping the drawable's aspect ratio, and shrink only when
            // the whole word won't fit along the main axis.
            letterSize.e = getHeight();
            letterSize.d = letterSize.e / drawable.getMinHeight() * drawable.getMinWidth();

            if (letterSize.d * wordLength > getWidth()) {
                letterSize.d = getWidth() / wordLength;
                letterSize.e = letterSize.d / drawable.getMinWidth() * drawable.getMinHeight();
            }

            padding = letterSize.d * 0.03f;
            // Centres the row, e.g. width 500, 5 tiles of 80 with padding 2.4: (500 - 400 - 9.6) /
            // 2 = 45.2.
            initX = (getWidth() - letterSize.d * wordLength - padding * (wordLength - 1)) / 2.0f;
            initY = getHeight() / 2.0f;
        } else {
            letterSize.d = getWidth();
            letterSize.e = letterSize.d / drawable.getMinWidth() * drawable.getMinHeight();

            if (letterSize.e * wordLength > getHeight()) {
                letterSize.e = getHeight() / wordLength;
                letterSize.d = letterSize.e / drawable.getMinHeight() * drawable.getMinWidth();
            }

            padding = letterSize.d * 0.03f;
            initX = getWidth() / 2.0f - letterSize.d / 2.0f;
            initY = getHeight() - (getHeight() - letterSize.e * (wordLength - 1) - (wordLength - 2) * padding) / 2.0f;
        }

        for(int i = 0; i < wordLength; i++) {
            char letter = wordStatus.word.charAt(i);
            Letter actor = letterPool.obtain();
            actor.setLabelDrawLayer(labelDrawLayer);

            actor.setSize(letterSize.d, letterSize.e);
            actor.setOrigin(1);
            // Position is given for the left-centre of the tile.
            actor.setPosition(initX, initY, 8);
            actor.setCharacter(letter);

            addActor(actor);
            letters.a(actor);

            // Stars go only on letters past the hinted ones and below the star count.
            if (i >= wordStatus.hints && i < stars) {
                actor.showStar();
            }

            if (wordStatus.completed) {
                actor.setDefaultDesign();
            } else if (i < wordStatus.hints) {
                actor.setHintDesign();
            } else {
                actor.setPositionDesign();
            }

            if (horizontal) {
                initX += (letterSize.d + padding);
            } else {
                // Vertical tiles step by size minus padding, so they overlap slightly instead of
                // leaving a gap.
                initY -= (letterSize.e - padding);
            }
        }

        // Labels are drawn in a shared layer, which must stay above the new tiles.
        labelDrawLayer.toFront();
    }

    /**
     * Returns how many star letters were in the word, counted while the completion animation
     * starts.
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

        // Positions past the word's end are ignored.
        if (position < letters.b) {
            Letter letter = letters.a(position);
            letter.animateHint();
        }
    }

    public WordStatus getStatus() {
        return wordStatus;
    }

    public int getStars() {
        return stars;
    }

    public a_2<Letter> getLetters() {
        return letters;
    }
}
