/*
 * Lays out a word's letters as tiles on a circle inside the box and turns touch drags into a
 * selected letter sequence for the game controller. setup fills the circle with Letter actors
 * taken from letterPool, the input listener adds or undoes letters as the pointer crosses them,
 * and onTouchUp asks the controller whether the word is complete before clearing the selection. A
 * shuffle is driven frame by frame in act: the circle spins and collapses over SHUFFLE_DURATION,
 * then the letters array is reordered and each tile animates to its new slot. Touch selection is
 * ignored while shuffleTime is non-negative. An inner TutorialFinger, added to the box's parent,
 * replays drag routes over the uncompleted words and is paused whenever a letter is selected or a
 * shuffle starts.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.status.WordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CircleLetterBox extends LetterBox {
    /**
     * Letters in slot order: index i sits at angle i * 360 / n from the top, so shuffling reorders
     * this array rather than the characters.
     */
    private final Array<Letter> letters = new Array<>();
    private final TutorialFinger tutorial;

    private static final float SHUFFLE_DURATION = 0.4f;
    private static final float SHUFFLE_ROT_PER_SEC = 11f;
    private static final float MAX_ROTATION = 12f;

    /**
     * Extra angle, in radians, added to every slot during a shuffle; set back to zero when a
     * shuffle starts.
     */
    private float shuffleRot;
    /**
     * Negative means no shuffle is running; while non-negative it holds the seconds left and
     * blocks selection and further shuffles.
     */
    private float shuffleTime = -1;

    public CircleLetterBox() {
        tutorial = new TutorialFinger();

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the gesture, so its drag and release events still arrive
                // at this listener.
                if (shuffleTime >= 0)
                    return true;

                // A new gesture drops any selection left over, including tiles lit by the
                // tutorial, without the wrong-word sound.
                deselectAll(false);

                // With touchable true, hit returns the deepest touchable child under the point;
                // anything that isn't a Letter is ignored.
                Actor hit = hit(x, y, true);
                if (hit instanceof Letter)
                    trySelect((Letter) hit);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (shuffleTime >= 0)
                    return;

                Actor hit = hit(x, y, true);
                if (hit instanceof Letter)
                    trySelect((Letter) hit);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp();
            }
        });
    }

    @Override
    public void setup(String word) {
        setup(word, true);
    }

    /**
     * The box must already have a parent, since the tutorial finger is added there beside the box
     * rather than inside it.
     */
    public void setup(String word, boolean shuffle) {
        getParent().addActor(tutorial);
        // Frees the previous word's tiles and resets the tutorial before new tiles are taken.
        reset();
        char[] chars = word.toCharArray();

        // With shuffle false the tiles follow the word's own order, starting at the top of the
        // circle.
        if (shuffle)
            shuffleArray(chars);

        int wordLength = chars.length;
        // The value returned is the circle radius. With 5 letters it is
        // 0.34 of the box height.
        float radius = getCircleRadius(wordLength);
        float angleBetweenLetters = 360f / wordLength;
        float letterSize = getLetterSize(wordLength);

        for (int i = 0; i < wordLength; ++i) {
            Letter letter = letterPool.obtain();
            addActor(letter);
            letter.setCharacter(chars[i]);

            // Angle in radians, negated so that with y pointing up, sin and cos put slot 0 at the
            // top and later slots counterclockwise: with 4 letters, top, left, bottom, right.
            float letterAngle = -(i * angleBetweenLetters) * com.badlogic.gdx.math.MathUtils.PI / 180f;
            float letterX = getWidth()/2 + com.badlogic.gdx.math.MathUtils.sin(letterAngle) * radius;
            float letterY = getHeight()/2 + com.badlogic.gdx.math.MathUtils.cos(letterAngle) * radius;

            letter.setSizeX(letterSize, -1f);
            letter.setPosition(letterX, letterY, Align.center);
            letter.setOrigin(Align.center);
            // Random tilt within plus or minus MAX_ROTATION degrees, about the centre origin just
            // set.
            letter.setRotation(com.badlogic.gdx.math.MathUtils.random(-MAX_ROTATION, MAX_ROTATION));

            letters.add(letter);
        }
    }

    /** This will animate all loose letters into a circle.
     * This is used after shuffle letters animation was performed. */
    private void showLetters() {
        int wordLength = letters.size;
        float radius = getCircleRadius(wordLength);
        float angleBetweenLetters = 360f / wordLength;

        for (int i = 0; i < wordLength; ++i) {
            Letter letter = letters.get(i);

            float letterAngle = -(i * angleBetweenLetters) * com.badlogic.gdx.math.MathUtils.PI / 180f;
            float letterX = getWidth()/2 + com.badlogic.gdx.math.MathUtils.sin(letterAngle) * radius;
            float letterY = getHeight()/2 + com.badlogic.gdx.math.MathUtils.cos(letterAngle) * radius;
            // Negated current rotation, so rotateBy first brings the tile upright in 0.1 s; it
            // then tilts to a quarter of the new angle, pauses and settles at the full angle.
            float startRotation = -letter.getRotation();
            float endRotation = com.badlogic.gdx.math.MathUtils.random(-MAX_ROTATION, MAX_ROTATION);
            // Drops any unfinished tween so the move starts from where the shuffle left the tile.
            letter.clearActions();
            // Move and tilt run in parallel; swingOut makes the tile overshoot its slot before
            // settling within 0.5 s.
            letter.addAction(Actions.parallel(
                    Actions.moveToAligned(letterX, letterY, Align.center, 0.5f, com.badlogic.gdx.math.Interpolation.swingOut),
                    Actions.sequence(
                            Actions.rotateBy(startRotation, 0.10f, com.badlogic.gdx.math.Interpolation.sineOut),
                            Actions.rotateTo(endRotation/4, 0.15f),
                            Actions.delay(0.08f),
                            Actions.rotateTo(endRotation, 0.10f))));
        }
    }

    /** This will animate all loose letters in a crazy dance! */
    public void shuffleLetters() {
        // Checking size first keeps first() from being called on an empty array.
        if (shuffleTime >= 0 || letters.size <= 0 || letters.first().hasActions())
            return; // Already in progress. Or no letters. Or letters are animated in.
        // As a touch does, this hides the tutorial finger; its routes are built again from the new
        // letter positions when it comes back.
        tutorial.pause();
        // Setting shuffleTime is what starts the animation; act does the rest each frame.
        shuffleTime = SHUFFLE_DURATION;
        shuffleRot = 0;
        AudioManager.getInstance().playSound(GameAudioTrack.SHUFFLE);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (shuffleTime >= 0) {
            // Shuffle animation in progress: letters spin while the circle shrinks.
            int wordLength = letters.size;
            // shuffleTime / SHUFFLE_DURATION runs from 1 down to 0, so swingOut scales the radius
            // from full size, briefly past it, then down to the centre.
            float r = com.badlogic.gdx.math.Interpolation.swingOut.apply(shuffleTime/SHUFFLE_DURATION);
            float radius = getCircleRadius(wordLength) * r;
            float angleBetweenLetters = 360f / wordLength;

            // The modulo binds to the product, so it applies to this frame's step; at 11 rad/s the
            // circle turns about 4.4 radians over a 0.4 s shuffle.
            shuffleRot += SHUFFLE_ROT_PER_SEC * delta % 360;
            for (int i = 0; i < wordLength; ++i) {
                Letter letter = letters.get(i);

                float letterAngle = -(i * angleBetweenLetters) * com.badlogic.gdx.math.MathUtils.PI / 180f + shuffleRot;
                float letterX = getWidth()/2 + com.badlogic.gdx.math.MathUtils.sin(letterAngle) * radius;
                float letterY = getHeight()/2 + com.badlogic.gdx.math.MathUtils.cos(letterAngle) * radius;

                letter.setPosition(letterX, letterY, Align.center);
                // Spins each tile 1500 degrees per second clockwise; the modulo keeps the stored
                // angle between -360 and 360.
                letter.setRotation((letter.getRotation() - 1500*delta)%360);
            }

            shuffleTime -= delta;
            // shuffleTime stays negative from here, ending the shuffle state before the settle
            // animation starts; a new shuffle then waits on that animation through the hasActions
            // check.
            if (shuffleTime < 0) {
                // Animation finished.
                letters.shuffle();
                showLetters();
            }
        }
    }

    /** Shuffle algorithm. */
    private static void shuffleArray(char[] array) {
        // Fisher-Yates: each position from the end swaps with a random index at or below it, drawn
        // from libGDX's shared MathUtils random.
        Random rnd = com.badlogic.gdx.math.MathUtils.random;
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            char tmp = array[index];
            array[index] = array[i];
            array[i] = tmp;
        }
    }

    /**
     * Called for every tile the pointer crosses, including the same tile again within one drag.
     */
    private void trySelect(Letter letter) {
        // Any selection attempt hides the tutorial finger and restarts its 20 s wait.
        tutorial.pause();

        // Dragging back onto the second-to-last tile undoes the last one: with A, B, C selected,
        // touching B removes C. Touching any other selected tile does nothing.
        if (isPreviouslySelected(letter))
            deselectLast();
        else if (!letter.isSelected())
            selectLetter(letter);
    }

    private boolean isPreviouslySelected(Letter letter) {
        // Needs at least two selected letters and compares by identity, so another tile with the
        // same character doesn't match.
        return selectedLetters.size() > 1 && letter == selectedLetters.get(selectedLetters.size() - 2);
    }

    private void deselectLast() {
        if (selectedLetters.size() > 0) {
            // Clears the highlight without the invalid effect, then tells the controller so its
            // word stays in step with the list.
            selectedLetters.remove(selectedLetters.size() - 1).setSelected(false, false);
            gameController.removeLastLetter();
            playLetterSelectSound();
        }
    }

    @Override
    public void selectLetter(Letter letter) {
        // Highlight, controller and list are updated together, so the controller's word and
        // selectedLetters hold the same tiles in the same order.
        letter.setSelected(true, false);
        gameController.addLetterToWord(letter);
        selectedLetters.add(letter);
        playLetterSelectSound();
    }

    private void playLetterSelectSound() {
        AudioManager.getInstance().getSound("snd/letter-select")
                .play(0.60f);
    }

    private void onTouchUp() {
        // Counts consecutive releases with exactly one letter selected; on the fifth the
        // instruction notification appears and counting restarts. A release with zero or several
        // letters resets the count.
        if (selectedLetters.size() == 1) {
            simpleTaps++;

            if (simpleTaps >= 5) {
                NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.instruction"));
                simpleTaps = 0;
            }
        } else
            simpleTaps = 0;

        // Completion is checked, and the invalid flag worked out, while selectedLetters still
        // holds the letters: a two-letter non-word counts as invalid, a single letter never does.
        boolean completed = gameController.checkWordCompletion();
        gameController.clearWord(!completed);
        deselectAll(!completed && selectedLetters.size() > 1);
    }

    public void deselectAll(boolean invalid) {
        // The wrong-word sound needs both the flag and more than one selected letter.
        if (invalid && selectedLetters.size() > 1)
            AudioManager.getInstance().playSound(GameAudioTrack.WRONG_WORD);

        // The highlight pass and the list clear both run while holding the selectedLetters lock.
        synchronized (selectedLetters) {
            // Walks every tile rather than selectedLetters, so highlights the tutorial set
            // directly, which never enter the list, are cleared too.
            for (Letter l : letters) {
                if (l.isSelected())
                    l.setSelected(false, invalid);
            }

            selectedLetters.clear();
        }
    }

    @Override
    public void reset() {
        // Tiles leave the box before going back to letterPool, so the next setup starts from an
        // empty box and an empty selection.
        for (Letter letter : letters)
            letter.remove();
        for (Letter letter : letters)
            letterPool.free(letter);
        letters.clear();

        letterPool.clear();
        selectedLetters.clear();

        tutorial.reset();
    }

    private float getLetterSize(int wordLength) {
        float elementSize;

        if (wordLength >= 9)
            elementSize = 0.17f;
        else if (wordLength >= 7)
            elementSize = 0.20f;
        else if (wordLength == 6)
            elementSize = 0.22f;
        else if (wordLength == 5)
            elementSize = 0.23f;
        else if (wordLength == 4)
            elementSize = 0.25f;
        else
            elementSize = 0.27f;

        // Fractions are of the box height: 6 letters on a 500-unit box give 0.22 * 500 = 110.
        return elementSize * getHeight();
    }

    private float getCircleRadius(int wordLength) {
        float r;
        if (wordLength >= 9)
            r = 0.36f;
        else if (wordLength >= 7)
            r = 0.37f;
        else if (wordLength == 6)
            r = 0.35f;
        else if (wordLength >= 4)
            r = 0.34f;
        else
            r = 0.32f;
        // Same height-relative rule as getLetterSize; 3 or fewer letters get 0.32 of the height.
        return r * getHeight();
    }

    public Array<Letter> getLetters() {
        // Returns the live array, not a copy, in current slot order.
        return letters;
    }

    /**
     * Maps each character to the first tile with that character not already used, so repeated
     * characters get distinct tiles; a character with no free tile is skipped, leaving the result
     * shorter than the word.
     */
    private Array<Letter> findSequence(String word) {
        Array<Letter> sequence = new Array<>();

        for (int i = 0; i < word.length(); ++i) {
            char wc = word.charAt(i);

            for (Letter letter : letters) {
                if (letter.getCharacter() == wc &&
                        !sequence.contains(letter, true)) {
                    sequence.add(letter);
                    break;
                }
            }
        }

        return sequence;
    }

    @Override
    public void startTutorial(List<WordStatus> words, boolean selectLetters) {
        tutorial.setup(words, selectLetters);
    }

    @Override
    public void endTutorial() {
        tutorial.hide();
    }

    // UI
    ///////////////////////////////////////////////////////////////////////////

    class TutorialFinger extends Image {
        /**
         * One tile sequence per uncompleted word, in the given order; null before setup and after
         * reset, which makes routeWords do nothing.
         */
        private List<Array<Letter>> routes;
        private boolean selectLetters;

        private TutorialFinger() {
            super("tutorial-finger");
            // Not touchable, so the finger drawn over the box never takes touches meant for the
            // tiles.
            setTouchable(Touchable.disabled);
            setAlpha(0);
        }

        @Override
        public void layout() {
            super.layout();
            // Sized from the box height, so it scales with the letter circle.
            setSizeX(CircleLetterBox.this.getHeight() * 0.37f, -1f);
        }

        public void setup(List<WordStatus> words, boolean selectLetters) {
            this.reset();
            this.selectLetters = selectLetters;

            routes = new ArrayList<>();
            for (WordStatus word : words) {
                if (!word.completed)
                    routes.add(findSequence(word.word));
            }

            routeWords();
        }

        /**
         * Rebuilds every word action from the tiles' current positions, so after a shuffle the
         * finger follows the new layout.
         */
        final void routeWords() {
            if (routes != null) {
                clearActions();
                // Draws the finger above the box in the parent.
                toFront();

                SequenceAction mainSequence = new SequenceAction();
                for (Array<Letter> sequence : routes)
                    mainSequence.addAction(wordAction(sequence));

                // After 0.3 s the words play in turn and repeat until cleared; a three-letter word
                // takes 0.4 + 2 * 0.7 + 0.3 + 0.5 + 0.8 = 3.4 s per pass.
                addAction(Actions.delay(0.3f, Actions.forever(mainSequence)));
            }
        }

        private com.badlogic.gdx.scenes.scene2d.Action wordAction(Array<Letter> sequence) {
            // The cast holds because wordSelectAction always builds a SequenceAction.
            SequenceAction word = (SequenceAction) wordSelectAction(sequence);
            // Tiles the finger lit are cleared once it has faded out, before the 0.8 s gap.
            if (selectLetters) {
                word.addAction(Actions.run(
                        () -> deselectAllLetters()));
            }
            word.addAction(Actions.delay(0.8f));
            return word;
        }

        private com.badlogic.gdx.scenes.scene2d.Action wordSelectAction(Array<Letter> sequence) {
            // Tile centres are in box coordinates while the finger lives in the box's parent, so
            // the box position is added to each target.
            float translateX = CircleLetterBox.this.getX();
            float translateY = CircleLetterBox.this.getY();
            // The sequence must not be empty.
            Letter firstLetter = sequence.get(0);

            // Finger is aligned by its top-left corner to each letter's center.
            SequenceAction word = new SequenceAction();
            // No duration: the finger jumps to the first tile while still invisible, then fades
            // in.
            word.addAction(Actions.moveToAligned(firstLetter.getX(Align.center) + translateX,
                    firstLetter.getY(Align.center) + translateY, Align.topLeft));
            word.addAction(Actions.fadeIn(0.4f));
            if (selectLetters) {
                word.addAction(Actions.run(
                    () -> firstLetter.setSelected(true, false)));
            }
            for (int i = 1; i < sequence.size; ++i) {
                Letter currLetter = sequence.get(i);
                // Each hop takes 0.7 s; the tile lights 0.5 s in, as the finger nears it.
                word.addAction(Actions.parallel(
                    Actions.moveToAligned(currLetter.getX(Align.center) + translateX,
                            currLetter.getY(Align.center) + translateY, Align.topLeft, 0.7f, com.badlogic.gdx.math.Interpolation.sine),
                    Actions.delay(0.5f,
                        Actions.run(() -> {
                            if (selectLetters)
                                currLetter.setSelected(true, false);
                        }))));
            }

            word.addAction(Actions.delay(0.3f));
            word.addAction(Actions.fadeOut(0.5f));

            return word;
        }

        final void deselectAllLetters() {
            // Clears every tile's highlight, including the player's, without the wrong-word sound.
            CircleLetterBox.this.deselectAll(false);
        }

        @Override
        public void reset() {
            // Clearing actions also cancels a pending restart from pause.
            clearActions();
            setAlpha(0);
            routes = null;
        }

        public void pause() {
            hide();
            // hide clears all actions first, so each call replaces the previous pending restart:
            // the finger returns 20 s after the last selection, not the first.
            addAction(Actions.delay(20, Actions.run(() -> routeWords())));
        }

        public void hide() {
            // Cancels the route loop and any pending restart before a 0.5 s fade, so after
            // endTutorial no restart is scheduled.
            clearActions();
            addAction(Actions.fadeOut(0.5f));
        }
    }
}
