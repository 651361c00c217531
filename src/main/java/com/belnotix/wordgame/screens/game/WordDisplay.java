/*
 * Shows the letters the player is currently entering as a centred row of pooled Letter actors over
 * a stretchable three-piece background. addLetter pushes a letter and removeLastLetter pops one;
 * each resizes the background with a short animation and lays the row out again. The first
 * addLetter after hide or reset calls show, which frees leftover letters and fades the display in.
 * Letters come from a pool supplied by the owner and go back to it when popped, cleared or reset.
 * letterSize is derived from the display height and shared by the width and spacing calculations.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.scene.BaseWidget;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.commons.scene.actions.Actions;

public class WordDisplay extends BaseWidgetGroup {
    /**
     * Computed once, when the class is first initialised, from the screen width at that moment;
     * both the background width and the letter row are capped relative to it.
     */
    private static final float MAX_WIDTH = Gdx.graphics.getWidth() * 0.93f;

    private final Array<Letter> letters = new Array<>();
    private final Vector2 letterSize = new Vector2();

    private final Background background;
    private final LabelDrawLayer labelDrawLayer;
    private final Pool<Letter> letterPool;
    /**
     * True from the first addLetter until hide or reset; it decides whether the next addLetter
     * must call show first.
     */
    private boolean displaying;

    public WordDisplay(final Pool<Letter> letterPool) {
        this.letterPool = letterPool;

        setTouchable(Touchable.disabled);
        // Starts transparent and hidden so that show can fade it in.
        setAlpha(0);
        setVisible(false);

        background = new Background();
        addActor(background);

        labelDrawLayer = new LabelDrawLayer();
        addActor(labelDrawLayer);
    }

    public void addLetter(final char character) {
        if (!displaying) {
            displaying = true;
            show();
        }

        Letter letter = letterPool.obtain();
        letter.setLabelDrawLayer(labelDrawLayer);
        letter.setCharacter(character);

        addActor(letter);
        letters.add(letter);

        // Target width is the letter row plus one display height of padding, clamped between the
        // background's minimum width and MAX_WIDTH.
        float width = calculateWidth();

        background.setPositionX(0.5f, 0.5f, Align.center);
        background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center, 0.1f, Interpolation.circleOut));
        layoutLetters();

        // The label is added only after layoutLetters has given the letter its size and position.
        letter.addLabel();
    }

    public void removeLastLetter() {
        // With no letters this does nothing, and the background is not resized.
        if (letters.size > 0) {
            Letter letter = letters.pop();
            // The letter is detached and its label dropped before it goes back to the pool.
            letter.remove();
            letter.removeLabel();
            letterPool.free(letter);

            float width = calculateWidth();

            background.setPositionX(0.5f, 0.5f, Align.center);
            background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center, 0.1f, Interpolation.circleOut));
            layoutLetters();
        }
    }

    private void show() {
        // A display still fading out after hide is still visible; in that case the background
        // animates down to its minimum width instead of jumping to it.
        boolean wasVisible = this.isVisible();
        setVisible(true);

        toFront();
        // Drops a pending fade-out and hideEnd from hide, so that they cannot hide the display
        // after it reappears.
        clearActions();
        // Align value 1 is Align.center, so this recentres horizontally and also undoes any offset
        // left by the failure shake.
        setX(Gdx.graphics.getWidth() * 0.5f, 1);
        clearLetters();

        background.clearActions();
        background.setAlpha(1);
        if (wasVisible) {
            background.addAction(Actions.sizeToAligned(background.getMinWidth(), getHeight(), Align.center, 0.1f, Interpolation.circleOut));
        } else {
            background.setSizeX(background.getMinWidth(), getHeight());
        }

        // A zero width means layout has not run yet; the size is computed from the current height
        // so the first letter has a size.
        if (letterSize.x == 0)
            calculateLetterSize();

        addAction(Actions.fadeIn(0.2f));
    }

    public void hide(final boolean failed) {
        displaying = false;
        clearActions();

        // A failed word of two or more letters shakes sideways. The steps
        // -0.3+0.55-0.45+0.3-0.15+0.05 add up to 0, so the display ends where it started.
        if (failed && letters.size > 1) {
            // The shake scales with display height: at height 100 the first step moves 30 px left,
            // and the six steps take 0.6 s before the 0.3 s fade.
            float d = getHeight();

            addAction(Actions.sequence(
                    Actions.moveBy(-d * 0.3f, 0, 0.1f, Interpolation.sine),
                    Actions.moveBy(d * 0.55f, 0, 0.1f, Interpolation.sine),
                    Actions.moveBy(-d * 0.45f, 0, 0.1f, Interpolation.sine),
                    Actions.moveBy(d * 0.3f, 0, 0.1f, Interpolation.sine),
                    Actions.moveBy(-d * 0.15f, 0, 0.1f, Interpolation.sine),
                    Actions.moveBy(d * 0.05f, 0, 0.1f, Interpolation.sine),
                    Actions.fadeOut(0.3f),
                    Actions.run(this::hideEnd)
            ));
        } else {
            addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.fadeOut(0.3f),
                    Actions.run(this::hideEnd)
            ));
        }
    }

    /**
     * Runs at the end of hide's sequence; letters are freed only here, so they stay visible during
     * the fade.
     */
    final void hideEnd() {
        setVisible(false);
        clearLetters();
    }

    @Override
    public void layout() {
        super.layout();

        // Only letterSize is recomputed; existing letters keep their sizes until the next add or
        // remove lays them out.
        calculateLetterSize();
        background.setPositionX(0.5f, 0.5f, Align.center);
    }

    private void layoutLetters() {
        // If the row is wider than 94% of MAX_WIDTH, every letter shrinks equally and keeps the
        // drawable's aspect: a limit of 600 with ten letters of width 80 (800 in total) gives
        // letters 60 wide.
        float maxWidth = MAX_WIDTH * 0.94f;
        float width = letterSize.x;
        float height = letterSize.y;

        if (letterSize.x * letters.size > maxWidth) {
            width = maxWidth / letters.size;
            height = width / Letter.DRAWABLE.getMinWidth() * Letter.DRAWABLE.getMinHeight();
        }

        float startX = (getWidth() - letters.size * width) / 2;
        // The row is centred horizontally; vertically, 60% of the spare height lies below the
        // letters and 40% above them.
        float y = (getHeight() - height) * 0.6f;
        for (int i = 0; i < letters.size; i++) {
            Letter letter = letters.get(i);
            letter.setSize(width, height);
            letter.setOrigin(Align.center);
            letter.setPosition(startX, y);
            startX += width;
        }

        // Newly added letters are later children, so the label layer is moved above them again.
        labelDrawLayer.toFront();
    }

    private float calculateWidth() {
        // Example: height 100, letter width 60 and four letters give 240 + 100 = 340, then the
        // clamp applies.
        return Math.min(MAX_WIDTH, Math.max(background.getMinWidth(), letterSize.x * letters.size + getHeight()));
    }

    private void calculateLetterSize() {
        float height = getHeight() * 0.75f;
        // Letters are 75% of the display height, with the width following the drawable's aspect
        // ratio.
        float width = height / Letter.DRAWABLE.getMinHeight() * Letter.DRAWABLE.getMinWidth();
        letterSize.set(width, height);
    }

    @Override
    public void reset() {
        displaying = false;
        clearActions();
        setAlpha(0);
        setVisible(false);
        clearLetters();
    }

    private void clearLetters() {
        for (Letter letter : letters) {
            letter.remove();
            letterPool.free(letter);
        }
        letters.clear();

        // Labels are cleared all at once here rather than letter by letter.
        labelDrawLayer.clearLabels();
    }

    private static TextureRegion getRegion(final String name) {
        return AppSkin.getInstance().getRegion(name);
    }

    /**
     * Draws a horizontal bar from left-cap, centre and right-cap regions; the caps keep their
     * aspect at the current height and the centre fills the rest.
     */
    private static class Background extends BaseWidget {
        private Sprite[] sprites = new Sprite[3];
        private float leftWidth;
        private float rightWidth;
        private float minWidth;

        public Background() {
            sprites[0] = new Sprite(getRegion("current-letters-left"));
            sprites[1] = new Sprite(getRegion("current-letters-center"));
            sprites[2] = new Sprite(getRegion("current-letters-right"));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Draws only while the owning display is visible, with its own alpha multiplied into
            // the parent alpha.
            if (getParent().isVisible()) {
                float x = getX();
                float y = getY();

                sprites[0].setBounds(x, y, leftWidth, getHeight());
                // The centre piece starts 1 px inside the left cap and is 2 px wider, overlapping
                // each cap by a pixel so no seam shows.
                sprites[1].setBounds(x + leftWidth - 1, y, getWidth() - leftWidth - rightWidth + 2, getHeight());
                sprites[2].setBounds(x + getWidth() - rightWidth, y, rightWidth, getHeight());

                float alpha = getAlpha();
                sprites[0].draw(batch, parentAlpha * alpha);
                sprites[1].draw(batch, parentAlpha * alpha);
                sprites[2].draw(batch, parentAlpha * alpha);
            }
        }

        @Override
        public float getMinWidth() {
            // Zero means the widths have not been computed yet; if the height is still zero, the
            // result stays zero and is computed again on the next call.
            if (minWidth == 0) {
                calculateWidths();
            }
            return minWidth;
        }

        @Override
        public void layout() {
            super.layout();

            calculateWidths();
        }

        private void calculateWidths() {
            leftWidth = getHeight() / sprites[0].getRegionHeight() * (sprites[0].getRegionWidth());
            rightWidth = getHeight() / sprites[2].getRegionHeight() * (sprites[2].getRegionWidth());
            // Example: height 50 and cap regions of 20×40 give caps 25 wide each, so the minimum
            // is (25 + 25) × 1.1 = 55.
            minWidth = (leftWidth + rightWidth) * 1.1f;
        }
    }
}
