/*
 * Abstract base for a box of letters that players select. It keeps a pool that creates movable
 * letters with no particle pool, and a synchronized list of selected letters. Letter.hit reads the
 * size of that list through getSelectedCount. The game screen is looked up once, when the box is
 * constructed.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.utils.Pool;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.status.WordStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LetterBox extends BaseWidgetGroup {
    /**
     * Constant flag shared with subclasses in this package.
     */
    static final boolean ALLOW_UNDO = true;
    final Pool<Letter> letterPool = new Pool<Letter>() {
        @Override
        protected Letter newObject() {
            return new Letter(false, null);
        }
    };
    final GameScreen gameController;
    final List<Letter> selectedLetters;
    int simpleTaps;

    LetterBox() {
        gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
        // The list is wrapped so each single call on it is synchronized.
        selectedLetters = Collections.synchronizedList(new ArrayList<Letter>());
    }

    @Override
    public abstract void reset();

    public abstract void setup(String word);

    public abstract void selectLetter(final Letter letter);

    protected int getSelectedCount() {
        return selectedLetters.size();
    }

    public abstract void startTutorial(final List<WordStatus> words, final boolean selectLetters);

    public abstract void endTutorial();
}
