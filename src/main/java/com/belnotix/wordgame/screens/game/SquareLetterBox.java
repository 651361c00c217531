/*
 * Runs the square letter board: setup turns a board string into a grid of pooled Letter actors,
 * row-major with underscores as gaps, and mirrors it into a Grid used to find word paths. Touch
 * input builds a selection by dragging across adjacent tiles, and stepping back onto the previous
 * tile undoes the last pick; each pick and undo is reported to gameController. On release the
 * controller decides whether the word is complete, and the selected tiles are either animated off
 * and handed back to the pool or simply cleared. A nested finger image replays the paths of
 * unfinished words as a looping tutorial, paused whenever the player selects.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.util.Point;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.level.Grid;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.status.WordStatus;

import java.util.ArrayList;
import java.util.List;

public class SquareLetterBox extends LetterBox {

    /* The size (width or height) of each letter in this board */

    private float letterSize;

    /* The width and height of current layout */

    private int boardWidth;
    /**
     * Rows of the board; one more than boardWidth when the characters do not fill a square.
     */
    private int boardHeight;

    /* The Grid class used for word validation logic */

    private Grid boardGrid;

    /* An array of letters currently available on the board */

    private Letter[][] letterArray;

    /* The last letter selected by the user */

    private Letter lastSelectedLetter;

    /**
     * Shared by every tile this board creates, so all their labels can be cleared together on
     * reset.
     */
    private LabelDrawLayer labelDrawLayer;

    /**
     * Lives in the parent group rather than in this box, so its target positions add this box's
     * offset.
     */
    private final TutorialFinger tutorial = new TutorialFinger();
    private Image frame = new Image("letterboard-bg");

    public SquareLetterBox() {
        super();

        // Added first so it sits behind the tiles; reset adds it again after clearing children.
        addActor(frame);
        frame.setAlpha(0.6f);
        frame.setTouchable(Touchable.disabled);

        labelDrawLayer = new LabelDrawLayer();

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A new touch always starts a fresh selection, discarding any leftover one without
                // the wrong-word sound.
                deselectAll(false);

                Actor actor = hit(x, y, true);
                if (actor instanceof Letter) {
                    trySelect((Letter) actor);
                }

                // Returning true claims the touch, so drag and release events keep reaching this
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // Hit testing respects touchability, so the frame is skipped and only tiles are
                // picked.
                Actor actor = hit(x, y, true);
                if (actor instanceof Letter) {
                    trySelect((Letter) actor);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp();
            }
        });
    }

    @Override
    public void setup(String word) {

        // The finger is added to the parent, so the clearChildren call in reset does not remove
        // it.
        getParent().addActor(tutorial);
        reset();

        /* Initialize the board */

        boardWidth = (int) Math.round(Math.sqrt(word.length()));
        boardHeight = boardWidth;

        // Width is the rounded square root, and one extra row covers any shortfall: 5 characters
        // give width 2, 2 * 2 < 5, so height 3; 7 characters give width 3 and height 3. Since
        // round(sqrt n) times one more always reaches n, a single extra row is enough.
        if (boardWidth * boardHeight < word.length()) {
            boardHeight += 1;
        }

        // The Grid is reused when its dimensions match and rebuilt otherwise.
        if (boardGrid == null || boardGrid.width != boardWidth || boardGrid.height != boardHeight) {
            boardGrid = new Grid(boardWidth, boardHeight);
        } else {
            boardGrid.reset();
        }

        // Indexed [row][column]; cells left null are gaps or lie beyond the end of the string.
        letterArray = new Letter[boardHeight][boardWidth];

        float width = getWidth();
        float height = getHeight();
        float maxSize = 0.4f * height;

        // Fits the tighter dimension, then caps at 40% of the height: a 600x500 box with a 2x2
        // board gives min(300, 250) = 250, capped to 200.
        letterSize = Math.min(1.f / boardWidth * width, 1.f / boardHeight * height);
        if(letterSize > maxSize) {
            letterSize = maxSize;
        }

        float marginX = width - letterSize * boardWidth;
        float startX = marginX / 2.0f;

        float marginY = height - letterSize * boardHeight;
        // startY is the board's top edge because scene2d y grows upward, so row r sits at startY -
        // (r + 1) * letterSize.
        float startY = height - marginY / 2.0f;

        /* Initialize the letters */

        for (int c = 0; c < boardWidth; c++) {
            for (int r = 0; r < boardHeight; r++) {

                /* Skip cells beyond the end of the board string */

                int index = r * boardWidth + c;
                // Row-major order: index = row * width + column, so on a 3-wide board index 5 is
                // row 1, column 2.
                if (index >= word.length()) {
                    continue;
                }

                /* An underscore marks an empty cell */

                char character = word.charAt(index);
                // Underscores are stored in the grid before the gap is skipped, so word searches
                // see the full layout.
                boardGrid.set(c, r, character);
                if (character == '_') {
                    continue;
                }

                /* Add letter from pool and setup its position */

                Letter letter = letterPool.obtain();
                addActor(letter);

                letter.setLabelDrawLayer(labelDrawLayer);
                letter.setCharacter(character);
                letter.row = r;
                letter.column = c;

                letter.setSize(letterSize, letterSize);
                letter.setPosition(startX + c * letterSize, startY - (r + 1) * letterSize);
                letter.setOrigin(Align.center);

                letterArray[r][c] = letter;
            }
        }
    }

    private void trySelect(Letter letter) {

        /* Delay tutorial since user is actively playing */

        tutorial.pause();

        // Dragging back onto the second-to-last tile undoes the last pick and makes that tile the
        // anchor again.
        if (isPreviouslySelected(letter)) {
            deselectLast();
            lastSelectedLetter = letter;
        } else if (!letter.isSelected()) {
            if (lastSelectedLetter != null) {
                // Both must be within one, so the rule allows any of the eight neighbours.
                int deltaY = letter.row - lastSelectedLetter.row;
                int deltaX = letter.column - lastSelectedLetter.column;
                if (deltaX > -2 && deltaX < 2 && deltaY > -2 && deltaY < 2) {
                    selectLetter(letter);
                }
            } else {
                selectLetter(letter);
            }
        }
    }

    private boolean isPreviouslySelected(Letter letter) {
        // Needs at least two picks; with one, there is no earlier tile to step back to.
        return selectedLetters.size() > 1 && letter == selectedLetters.get(selectedLetters.size() - 2);
    }

    private void deselectLast() {

        /* Sanity check to prevent deselection crash */

        if (selectedLetters.size() > 0) {
            // The controller drops its last letter too, keeping its word in step with
            // selectedLetters.
            Letter selected = selectedLetters.remove(selectedLetters.size() - 1);
            selected.setSelected(false, false);
            gameController.removeLastLetter();

            // The pitch suffix follows the selection length after removal, capped at 8.
            int pitchId = Math.min(8, selectedLetters.size());
            AudioManager.getInstance().getSound(GameAudioTrack.LETTER_SELECT, "letter-select-" + pitchId).play(0.6f);
        }
    }

    /**
     * Does no adjacency check of its own; trySelect and selectWord decide which tiles reach it.
     */
    @Override
    public void selectLetter(Letter letter) {

        letter.setRotation(0.f);
        letter.setSelected(true, false);

        lastSelectedLetter = letter;
        gameController.addLetterToWord(letter);

        /* Add up to the list of selected letters */

        selectedLetters.add(letter);

        /* Play Letter selection sound */

        int pitchId = Math.min(8, selectedLetters.size());
        AudioManager.getInstance().getSound(GameAudioTrack.LETTER_SELECT, "letter-select-" + pitchId).play(0.6f);
    }

    /**
     * Points give x as column and y as row; each tile leaves the stage and the array at once and
     * returns to the pool with no animation.
     */
    public void removeLetters(List<Point> letters) {
        for (Point p : letters) {
            Letter letter = removeLetter(p.x, p.y);
            letter.remove();
            freeLetter(letter);
        }
    }

    public void selectWord(String word) {

        // findSequence yields the word's path as column/row points, and each tile is selected in
        // path order, reporting every letter to the controller.
        com.badlogic.gdx.utils.Array<Point> letters = boardGrid.findSequence(word);
        for (Point p : letters) {
            Letter letter = this.letterArray[p.y][p.x];
            selectLetter(letter);
        }
    }

    private void onTouchUp() {
        // A release with nothing selected, such as a touch that began off every tile, does
        // nothing.
        if (lastSelectedLetter != null) {
            if (selectedLetters.size() == 1) {
                // Counts consecutive single-tile releases; the fifth shows the instruction
                // notification and restarts the count, while any longer selection resets it.
                simpleTaps++;

                if (simpleTaps >= 5) {
                    NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.instruction"));
                    simpleTaps = 0;
                }
            } else {
                simpleTaps = 0;
            }

            if (gameController.checkWordCompletion()) {
                /* Remove letters from screen */

                gameController.didRemoveLetters(selectedLetters);
                removeSelectedLetters();
            } else {
                // A single tile fails silently; two or more pass wordFailed, so the wrong-word
                // sound plays.
                deselectAll(selectedLetters.size() > 1);
            }
        }
    }

    private void deselectAll(boolean wordFailed) {

        if (wordFailed && selectedLetters.size() > 1) {
            AudioManager.getInstance().playSound(GameAudioTrack.WRONG_WORD);
        }

        // Scans the whole grid rather than selectedLetters, so any tile still marked selected is
        // cleared.
        synchronized (selectedLetters) {
            for (int c = 0; c < boardWidth; c++) {
                for (int r = 0; r < boardHeight; r++) {
                    Letter letter = letterArray[r][c];

                    if (letter != null && letter.isSelected()) {
                        letter.setSelected(false, wordFailed);
                    }
                }
            }

            lastSelectedLetter = null;
            selectedLetters.clear();
        }
    }

    private void removeSelectedLetters() {

        synchronized (selectedLetters) {
            for (int c = 0; c < boardWidth; c++) {
                for (int r = 0; r < boardHeight; r++) {
                    Letter letter = letterArray[r][c];

                    if (letter != null && letter.isSelected()) {
                        // The tile frees itself to the pool only once its removal animation ends;
                        // the array slot is emptied now so later scans skip it.
                        letter.animateRemoval(this::freeLetter);
                        removeLetter(letter.column, letter.row);
                    }
                }
            }

            lastSelectedLetter = null;
            selectedLetters.clear();
        }
    }

    final void freeLetter(Letter letter) {
        letterPool.free(letter);
    }

    /**
     * Returns null for a cell that is already empty.
     */
    private Letter removeLetter(int column, int row) {
        Letter letter = letterArray[row][column];
        letterArray[row][column] = null;
        return letter;
    }

    @Override
    public void layout() {
        super.layout();

        // Re-fits tiles after every resize, using each tile's stored row and column.
        layoutLetters();
    }

    private void layoutLetters() {

        float width = getWidth();
        float height = getHeight();
        float maxSize = 0.4f * height;

        letterSize = Math.min(1.f / boardWidth * width, 1.f / boardHeight * height);
        if(letterSize > maxSize) {
            letterSize = maxSize;
        }

        // The frame covers the board plus 5% of one tile, e.g. a 3x3 board of 100-unit tiles gives
        // a 305x305 frame.
        float borders = letterSize * 0.05f;
        float frameWidth = letterSize * boardWidth + borders;
        float frameHeight = letterSize * boardHeight + borders;
        frame.setSize(frameWidth, frameHeight);
        frame.setPositionX(0.5f, 0.51f, Align.center);


        float adjacentSide = width - letterSize * boardWidth;
        float startX = adjacentSide / 2.0f;

        adjacentSide = height - letterSize * boardHeight;
        float startY =  height - adjacentSide / 2.0f;

        for (int c = 0; c < boardWidth; c++) {
            for (int r = 0; r < boardHeight; r++) {

                Letter letter = letterArray[r][c];

                if (letter != null) {

                    letter.setSize(letterSize, letterSize);
                    letter.setPosition(startX + letter.column * letterSize, startY - (letter.row + 1) * letterSize);
                    letter.setOrigin(Align.center);
                }
            }
        }
    }

    @Override
    public void reset() {
        simpleTaps = 0;

        for(Actor actor : getChildren()) {
            // Exact class match, so only plain Letter children go back to the pool here.
            if (actor.getClass() == Letter.class) {
                letterPool.free((Letter) actor);
            }
        }

        clearChildren();

        // clearChildren drops the frame as well, so it is added again.
        addActor(frame);

        letterPool.clear();
        selectedLetters.clear();
        tutorial.reset();
        labelDrawLayer.clearLabels();
    }

    @Override
    public void startTutorial(List<WordStatus> words, boolean selectLetters) {
        tutorial.setup(words, selectLetters);
    }

    @Override
    public void endTutorial() {
        tutorial.hide();
    }

    class TutorialFinger extends Image {

        /**
         * One path of column/row points per unfinished word, in the order the words were given;
         * null until setup runs.
         */
        private List<com.badlogic.gdx.utils.Array<Point>> routes;

        private boolean selectLetters;

        private TutorialFinger() {
            super("tutorial-finger");

            setTouchable(Touchable.disabled);
            setAlpha(0);
        }

        public void setup(List<WordStatus> words, boolean selectLetters) {

            reset();

            this.selectLetters = selectLetters;
            routes = new ArrayList<>();

            for(WordStatus wordStatus : words) {
                if (!wordStatus.completed) {
                    routes.add(boardGrid.findSequence(wordStatus.word));
                }
            }

            routeWords();
        }

        final void routeWords() {
            if (routes != null) {
                // Drops any running loop or pending restart before building the new one.
                clearActions();

                toFront();

                SequenceAction routeActions = new SequenceAction();

                for(com.badlogic.gdx.utils.Array<Point> route : routes) {
                    routeActions.addAction(wordAction(route));
                }

                // All words play in turn and the whole sequence repeats until actions are cleared,
                // after a 0.3 s start delay.
                addAction(Actions.delay(0.3f, Actions.forever(routeActions)));
            }
        }

        private com.badlogic.gdx.scenes.scene2d.Action wordAction(com.badlogic.gdx.utils.Array<Point> route) {

            SequenceAction mainAction = (SequenceAction) wordSelectAction(route);
            if (selectLetters) {
                // In select mode the demo's highlights are cleared after each word, before the 0.4
                // s pause.
                mainAction.addAction(Actions.run(this::deselectAllTiles));
            }
            mainAction.addAction(Actions.delay(0.4f));

            return mainAction;
        }

        private com.badlogic.gdx.scenes.scene2d.Action wordSelectAction(com.badlogic.gdx.utils.Array<Point> route) {

            float width = SquareLetterBox.this.getWidth();
            float height = SquareLetterBox.this.getHeight();
            // Recomputes the board origin as setup does; the local letterSize declared below holds
            // the same value as the field used here.
            float marginX = width - letterSize * boardWidth;
            float startX = marginX / 2.0f;

            float marginY = height - letterSize * boardHeight;
            float startY = height - marginY / 2.0f;

            float letterSize = SquareLetterBox.this.letterSize;
            // Centre of the top-left cell in the parent's coordinates, where the finger lives,
            // shifted left by a tenth of the finger's width.
            Vector2 pos = new Vector2(startX + SquareLetterBox.this.getX() + letterSize / 2 - getWidth() * 0.1f,
                    startY + SquareLetterBox.this.getY() - letterSize / 2);

            final Point first = route.get(0);

            SequenceAction word = new SequenceAction();
            // The finger jumps to the first tile while invisible, then fades in over 0.5 s.
            word.addAction(Actions.moveToAligned(pos.x + first.x * letterSize, pos.y - first.y * letterSize, Align.topLeft));
            word.addAction(Actions.fadeIn(0.5f));

            if (selectLetters) {
                word.addAction(Actions.run(() -> setLetterSelected(first.x, first.y, true)));
            }

            for(int i = 1; i < route.size; i++) {
                final Point p = route.get(i);

                // Each later tile takes a 0.8 s sine-eased move, and its highlight fires 0.5 s in,
                // while the finger is still moving.
                com.badlogic.gdx.scenes.scene2d.Action pa = Actions.parallel(
                        Actions.moveToAligned(pos.x + p.x * letterSize, pos.y - p.y * letterSize, Align.topLeft, 0.8f,
                                com.badlogic.gdx.math.Interpolation.sine),
                        Actions.delay(0.5f, Actions.run(() -> {
                            if (selectLetters) {
                                setLetterSelected(p.x, p.y, true);
                            }
                        })));

                word.addAction(pa);
            }

            word.addAction(Actions.delay(0.3f));
            word.addAction(Actions.fadeOut(0.5f));

            return word;
        }

        private void setLetterSelected(int column, int row, boolean selected) {
            Letter letter = SquareLetterBox.this.letterArray[row][column];
            if (letter != null) {
                letter.setSelected(selected, false);
            }
        }

        final void deselectAllTiles() {
            for (int c = 0; c < boardWidth; c++) {
                for (int r = 0; r < boardHeight; r++) {
                    setLetterSelected(c, r, false);
                }
            }
        }

        /**
         * Every selection step calls this, and hide clears any pending restart, so the demo
         * returns only after 20 s with no pick.
         */
        public void pause() {
            hide();

            // routeWords does nothing while routes is null, so this cannot start a demo before
            // setup.
            addAction(Actions.delay(20.0f, Actions.run(() -> routeWords())));
        }

        public void hide() {
            clearActions();
            addAction(Actions.fadeOut(0.5f));
        }

        @Override
        public void reset() {
            clearActions();

            // Alpha 0 hides the finger at once, unlike hide, which fades it.
            setAlpha(0);
            routes = null;
        }

        @Override
        public void layout() {
            super.layout();

            // Finger width tracks 37% of the box height.
            setSizeX(SquareLetterBox.this.getHeight() * 0.37f, -1);
        }
    }
}
