/*
 * A single word-game letter tile, built as a tile background, a label container and, for fixed
 * letters, a slot image and a star. Selection, failure, hint and completion animations run as
 * scene2d actions on this group or its children. The letter's visual design (default, hint or
 * empty slot) is held only in the background alpha. Removal is animated by hand in act(): gravity
 * pulls the tile off the bottom of the screen, then it detaches and fires a callback. A pooled
 * particle effect is drawn in draw() until it finishes.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.util.SizeUtils;
import com.belnotix.wordgame.scene.ParticleEffectPool;

import java.util.regex.Pattern;

import org.robovm.pods.Callback1;

public class Letter extends BaseWidgetGroup {

    public static final Drawable DRAWABLE;

    private static final Drawable POSITION_DRAWABLE;
    private static final Color LABEL_COLOR;
    private static final Color LABEL_SHADOW_COLOR;
    private static final Color LABEL_SELECTED_SHADOW_COLOR;
    private static final Label.ShadowStyle LABEL_SHADOW_STYLE;

    /**
     * Speeds are measured in screen sizes per second, so GRAVITY removes 5.5 screen heights per
     * second of vertical speed per second and also caps the fall speed.
     */
    private static final float GRAVITY = 5.5f;
    private static final float ROT_FACTOR = 0.35f;
    /**
     * Fraction of width and height cut from each side of the hit box; with width 100 the touchable
     * x range is [17, 83).
     */
    private static final float SMALLER_HIT_RANGE = 0.17f;
    /**
     * Larger inset used while the letter is selected, so deselecting needs a touch nearer the
     * centre: [23, 77) for width 100.
     */
    private static final float SMALLER_HIT_RANGE_UNDO = 0.23f;
    private static final Color SELECTED_COLOR;

    private final ParticleEffectPool effectPool;
    private BaseWidgetGroup background;
    private Label label;
    private Image positionBackground;
    private Image star;

    private char character;
    private float labelHeight;
    private float labelY;
    private LetterBox letterBox;
    private ParticleEffectPool.ScaledEffect effect;
    /**
     * True from animateCompletion until draw() sees the effect complete and frees it to its pool.
     */
    private boolean effectAnimating;

    private boolean fixed;
    private boolean selected;
    private boolean hasStar;
    protected int column;
    protected int row;

    private LabelDrawLayer labelDrawLayer;
    private BaseWidgetGroup labelContainer;

    private Callback1<Letter> removalComplete;
    /**
     * Set by applyForce; while true, act() moves and spins the tile each frame until it leaves the
     * screen.
     */
    private boolean affectedByGravity;
    private float vx;
    private float vy;

    public Letter(boolean fixed, ParticleEffectPool effectPool) {
        super();

        setFixed(fixed);
        this.effectPool = effectPool;

        background = new BaseWidgetGroup();
        addActor(background);
        background.setBackground(DRAWABLE);

        label = new Label(null, Align.center, LABEL_COLOR, "letter");
        label.setTouchable(Touchable.disabled);
        label.setShadowStyle(new Label.ShadowStyle(LABEL_SHADOW_STYLE));

        labelContainer = new BaseWidgetGroup();
        addActor(labelContainer);
        labelContainer.addActor(label);

        // Fixed letters get a slot image and a hidden star; bringing the background and label
        // container to the front keeps both drawn above them.
        if (fixed) {
            positionBackground = new Image(POSITION_DRAWABLE);
            addActor(positionBackground);

            star = new Image("star-icon");
            addActor(star);
            star.setVisible(false);

            background.toFront();
            labelContainer.toFront();
        } else {
            // This only reaches the shared draw layer once setLabelDrawLayer has been called;
            // before that it does nothing.
            addLabel();
        }
    }

    /**
     * Nothing runs when the state is unchanged, so repeated calls don't restart animations; failed
     * only matters when deselecting.
     */
    public void setSelected(boolean selected, boolean failed) {
        if (isSelected() != selected) {
            this.selected = selected;
            if (selected) {
                animateSelect();
            } else {
                if (failed)
                    animateFail();
                else
                    animateDeselect();
            }
        }
    }

    /**
     * Clearing actions first stops a running fail or deselect animation from fighting this one.
     * The tile overshoots to 1.18 and settles at 1.1 within 0.18 s, and stays at 1.1 while
     * selected.
     */
    private void animateSelect() {
        clearActions();

        setDefaultDesign();

        background.setColor(SELECTED_COLOR);
        label.getShadowStyle().color = LABEL_SELECTED_SHADOW_COLOR;
        addAction(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleTo(1.1800001f, 1.1800001f, 0.09f, com.badlogic.gdx.math.Interpolation.sine),
                                Actions.scaleTo(1.1f, 1.1f, 0.09f, com.badlogic.gdx.math.Interpolation.sine)
                        )
                )
        );
    }

    /**
     * The rotations sum to zero (-6 + 11 - 9 + 7 - 3), so the five-step shake of 5/14 s ends at
     * the starting angle while scale returns to 1.
     */
    private void animateFail() {
        clearActions();
        background.setColor(Color.WHITE);
        label.getShadowStyle().color = LABEL_SHADOW_COLOR;
        addAction(
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.09f, com.badlogic.gdx.math.Interpolation.sine),
                        Actions.sequence(
                                Actions.rotateBy(-6f, 1f / 14f, com.badlogic.gdx.math.Interpolation.sine),
                                Actions.rotateBy(11f, 1f / 14f, com.badlogic.gdx.math.Interpolation.sine),
                                Actions.rotateBy(-9f, 1f / 14f, com.badlogic.gdx.math.Interpolation.sine),
                                Actions.rotateBy(7f, 1f / 14f, com.badlogic.gdx.math.Interpolation.sine),
                                Actions.rotateBy(-3f, 1f / 14f, com.badlogic.gdx.math.Interpolation.swingOut)
                        )
                )
        );
    }

    private void animateDeselect() {
        clearActions();
        background.setColor(Color.WHITE);
        label.getShadowStyle().color = LABEL_SHADOW_COLOR;
        addAction(
                Actions.sequence(
                        Actions.scaleTo(0.92f, 0.92f, 0.09f, com.badlogic.gdx.math.Interpolation.sine),
                        Actions.scaleTo(1f, 1f, 0.09f, com.badlogic.gdx.math.Interpolation.sine)
                )
        );
    }

    public void setDefaultDesign() {
        background.setAlpha(1f);
        labelContainer.setAlpha(1f);
    }

    /**
     * The design is read back from the background alpha only: 1 means default, 0 means slot, and
     * 0.65 (hint) matches neither.
     */
    public boolean isDefaultDesign() {
        return background.getAlpha() == 1f;
    }

    public void setPositionDesign() {
        background.setAlpha(0f);
        labelContainer.setAlpha(0f);
    }

    public boolean isPositionDesign() {
        return background.getAlpha() == 0f;
    }

    public void setHintDesign() {
        background.setAlpha(0.65f);
        labelContainer.setAlpha(0.65f);
    }

    /**
     * Reveals a letter in its slot when a word is found. A tile that was not already in default
     * design is scaled up from zero after delay, then gets its label back. A particle effect is
     * started at the tile centre whenever a pool was given.
     */
    public void animateCompletion(float delay) {
        // Checked before setDefaultDesign changes the alpha
        if (background.getAlpha() > 0) {
            removeLabel();
        }

        hasStar = false;
        // Scale the letter in from nothing
        if (!isDefaultDesign()) {
            setDefaultDesign();
            background.setTransform(true);
            labelContainer.setTransform(true);
            background.setScale(0f);
            labelContainer.setScale(0f);
            background.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.scaleTo(1f, 1f, 0.4f, com.badlogic.gdx.math.Interpolation.swingOut),
                            Actions.transform(false),
                            Actions.run(() -> addLabel())
                    )
            );
            labelContainer.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.scaleTo(1f, 1f, 0.4f, com.badlogic.gdx.math.Interpolation.swingOut),
                            Actions.transform(false),
                            Actions.run(() -> addLabel())
                    )
            );
        }

        if (effectPool != null) {
            effect = effectPool.obtain();

            float particleHeight = effect.getEmitters().get(0).getSprites().first().getRegionHeight();
            // Sizes the particles relative to the tile: height 80 with a 64-pixel sprite gives
            // scale 1.3 × 80 / 64 = 1.625.
            float scale = 1.3f * getHeight() / particleHeight;
            effect.scaleEffect(scale);

            // The effect is drawn with the stage batch, so the centre point is turned into stage
            // coordinates.
            Vector2 position = localToStageCoordinates(new Vector2(getWidth() / 2f,
                                                                     getHeight() / 2f));
            effect.setPosition(position.x, position.y);
            effectAnimating = true;
        }

    }

    /**
     * Throws the tile up and sideways at random: horizontal speed 0.3 to 1.1 screen widths per
     * second in either direction, upward speed 1.3 to 1.7 screen heights per second. The callback
     * runs once the tile has fallen off screen.
     */
    public void animateRemoval(Callback1<Letter> removalComplete) {
        this.removalComplete = removalComplete;
        applyForce(
                MathUtils.randomBoolean() ? MathUtils.random(-1.1f, -0.3f) : MathUtils.random(0.3f, 1.1f),
                1.3f + MathUtils.random(0.4f)
        );
    }

    /**
     * Shows a hint at 0.65 alpha by scaling it up from zero; if a star covers the slot, the
     * scale-in waits 0.3 s for the star to shrink away.
     */
    public void animateHint() {
        // Scale the letter in from nothing
        float delay = 0;
        setHintDesign();
        background.setTransform(true);
        labelContainer.setTransform(true);
        background.setScale(0f);
        labelContainer.setScale(0f);

        if (hasStar) {
            delay = 0.3f;
            hideStar();
        }

        background.addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.scaleTo(1f, 1f, 0.4f, com.badlogic.gdx.math.Interpolation.swingOut),
                        Actions.transform(false),
                        Actions.run(() -> addLabel())
                )
        );
        labelContainer.addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.scaleTo(1f, 1f, 0.4f, com.badlogic.gdx.math.Interpolation.swingOut),
                        Actions.transform(false),
                        Actions.run(() -> addLabel())
                )
        );
    }

    public void showStar() {
        hasStar = true;
        star.setVisible(true);
        star.setScale(1f);
    }

    public void hideStar() {
        hasStar = false;
        star.clearActions();
        star.addAction(
                Actions.sequence(
                        Actions.scaleTo(0f, 0f, 0.3f, com.badlogic.gdx.math.Interpolation.swingIn),
                        Actions.visible(false)
                )
        );
    }

    /**
     * In landscape the horizontal push is halved and the vertical one raised by 5 %, so vx 1.0 and
     * vy 1.5 become 0.5 and 1.575. Transforms are turned on so the children can rotate, and the
     * label leaves the shared layer so it doesn't stay behind while the tile flies.
     */
    private void applyForce(float vx, float vy) {
        if (SizeUtils.isLandscape()) {
            vx = vx * 0.5f;
            vy = vy * 1.05f;
        }

        background.setTransform(true);
        labelContainer.setTransform(true);
        removeLabel();
        this.affectedByGravity = true;
        this.vx = vx;
        this.vy = vy;

        toFront();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // With delta 1/60 s, vy drops by about 0.092 per frame until it reaches -5.5. The rotation
        // follows horizontal speed, so the tile spins the way it drifts.
        if (affectedByGravity) {
            if (vy > -GRAVITY) {
                vy -= GRAVITY * delta;
            }

            float rotation = com.badlogic.gdx.Gdx.graphics.getWidth() * vx * delta * ROT_FACTOR;
            background.rotateBy(rotation);
            labelContainer.rotateBy(rotation);
            moveBy(
                    com.badlogic.gdx.Gdx.graphics.getWidth() * vx * delta,
                    com.badlogic.gdx.Gdx.graphics.getHeight() * vy * delta
            );

            // The tile counts as gone once its bottom-left, offset by the parent's y, is more than
            // one tile height below zero. Then it is detached, its transforms switched off and the
            // callback notified.
            if (getParent().getY() + getY() < -getHeight()) {
                affectedByGravity = false;
                background.setTransform(false);
                labelContainer.setTransform(false);
                remove();
                if (removalComplete != null) {
                    removalComplete.invoke(this);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The effect advances by the frame's delta time inside draw, not act, so it only
        // progresses while the letter is drawn.
        if (effectAnimating) {
            float delta = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                effect.free();
                effect = null;
                effectAnimating = false;
            }
        }
    }

    @Override
    protected void sizeChanged() {
        // Layout runs straight away so children follow every size change.
        super.sizeChanged();
        layout();
    }

    @Override
    public void layout() {
        super.layout();

        background.setSizeX(1f, 1f);
        background.setPositionX(0.5f, 0.5f, Align.center);
        background.setOrigin(Align.center);

        labelContainer.setSizeX(1f, 1f);
        labelContainer.setPositionX(0.5f, 0.5f, Align.center);
        labelContainer.setOrigin(Align.center);

        // labelHeight and labelY come from setCharacter, so the label fits its glyph only after a
        // character has been set.
        label.setSizeX(0.85f, labelHeight);
        label.setPositionX(0.5f, labelY, Align.center);

        if (positionBackground != null) {
            positionBackground.setSizeX(1f, 0.95f);
            positionBackground.setPositionX(0.5f, 1f, Align.top);
        }

        if (star != null) {
            star.setSizeX(0.78f, -1f);
            star.setPositionX(0.5f, 0.5f, Align.center);
            star.setOrigin(Align.center);
        }
    }

    @Override
    public com.badlogic.gdx.scenes.scene2d.Actor hit(float x, float y, boolean touchable) {
        // Touchable checks apply only when the caller asks for them; fixed letters are disabled
        // and so never hit in that case.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        // Slightly smaller hit box for selecting / unselecting letters
        float r = selected ? SMALLER_HIT_RANGE_UNDO : SMALLER_HIT_RANGE;

        // While nothing is selected in the owning box, the full tile is hittable so a first touch
        // is easy.
        if (letterBox != null && letterBox.getSelectedCount() == 0) {
            r = 0f;
        }
        return x >= getWidth() * r && x < getWidth() * (1f - r) &&
                y >= getHeight() * r && y < getHeight() * (1f - r) ? this : null;
    }

    public void addLabel() {
        // Both methods raise the draw layer to the front after changing it, so labels draw above
        // the tiles.
        if (labelDrawLayer != null) {
            labelDrawLayer.addLabel(label);
            labelDrawLayer.toFront();
        }
    }

    public void removeLabel() {
        if (labelDrawLayer != null) {
            labelDrawLayer.removeLabel(label);
            labelDrawLayer.toFront();
        }
    }

    @Override
    public void reset() {
        super.reset();

        character = '\0';
        label.setText("");

        selected = false;
        hasStar = false;

        // The effect is freed here.
        if (effect != null)
            effect.free();
        // Forgotten too, so a reused letter neither draws nor frees the freed effect again.
        effect = null;
        effectAnimating = false;

        background.setColor(Color.WHITE);
        label.getShadowStyle().color = LABEL_SHADOW_COLOR;
        // Rotations left by a removal spin are cleared so a pooled letter comes back upright.
        background.setRotation(0);
        labelContainer.setRotation(0);
        if (star != null) {
            star.setVisible(false);
        }

        setDefaultDesign();
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // Only a LetterBox parent is remembered; hit() uses it to read the selection count.
        if (parent instanceof LetterBox) {
            letterBox = (LetterBox) parent;
        }
    }

    public void setLabelDrawLayer(LabelDrawLayer labelDrawLayer) {
        this.labelDrawLayer = labelDrawLayer;
    }

    private void setFixed(boolean fixed) {
        this.fixed = fixed;
        setTouchable(fixed ? Touchable.disabled : Touchable.enabled);
        // Only movable letters are touchable and transformed, which the scale and rotation
        // animations on the group itself need.
        setTransform(!fixed);
    }

    protected void setCharacter(char c) {
        // The stored character is upper-cased while the label shows c as given.
        this.character = Character.toUpperCase(c);
        label.setText(Character.valueOf(c));

        // Each pattern matches only when c is in its character class. Letters in the first class
        // get a smaller label placed lower (0.53 high at 0.51). Those in the second class get the
        // smaller label placed higher (0.59). All others use 0.58 at 0.54.
        if (Pattern.matches(".*[\u00c1\u00c0\u00c2\u00c4\u00c5\u0100\u00c3\u0102\u010c\u0106\u010e\u00c9\u00c8\u00ca\u011a\u0116\u00cb\u0112\u011e\u00cd\u00cc\u00ce\u00cf\u0130\u012a\u0139\u013d\u0143\u0147\u00d1\u00d3\u00d2\u00d4\u00d6\u0150\u00d5\u0154\u0158\u015a\u0160\u0164\u00da\u00d9\u00db\u00dc\u0170\u016e\u016a\u00dd\u0178\u0179\u01c4\u017d\u017b\u0401\u0407\u0419\u040d\u040e\u0490\u0386\u0388\u0389\u038a\u03aa\u0390\u038c\u038e\u03ab].*", String.valueOf(c))) {
            this.labelHeight = 0.53f;
            this.labelY = 0.51f;
        } else if (Pattern.matches(".*[\u00c7\u0104\u0118\u012e\u0172\u0122\u0136\u013b\u0145\u015e\u0218\u0162\u021a\u0414\u0426\u0429\u0402].*", String.valueOf(c))) {
            this.labelHeight = 0.53f;
            this.labelY = 0.59f;
        } else {
            this.labelHeight = 0.58f;
            this.labelY = 0.54f;
        }
    }

    public char getCharacter() {
        return character;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasStar() {
        return hasStar;
    }

    @Override
    public float getAutoWidth(float height) {
        // The natural size follows the tile drawable, not the label.
        return background.getAutoWidth(height);
    }

    @Override
    public float getAutoHeight(float width) {
        return background.getAutoHeight(width);
    }

    static {
        DRAWABLE = AppSkin.getInstance().getDrawable("letter");
        POSITION_DRAWABLE = AppSkin.getInstance().getDrawable("letter-box");
        // Colours are built from packed RGBA8888 integers.
        LABEL_COLOR = new Color(0x7b2707ff);
        LABEL_SHADOW_COLOR = new Color(0xfdd370ff);
        LABEL_SELECTED_SHADOW_COLOR = new Color(0xe2b958ff);
        LABEL_SHADOW_STYLE = new Label.ShadowStyle(LABEL_SHADOW_COLOR, 0f, -0.025f);
        SELECTED_COLOR = new Color(0xfabfaaff);
    }

}
