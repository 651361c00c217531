package com.belnotix.commons.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The relative layout rules of BaseGroup, BaseWidgetGroup and BaseWidget. In setSizeX and
 * setPositionX a value of magnitude up to MAX_FRACTION is a fraction of the parent's width or
 * height (of the screen's while there is no parent), a larger one is in pixels. The Relative forms
 * take fractions of a reference actor, and place in the coordinates the actor shares with it. A
 * size of AUTO is derived from the other side through the actor's auto size.
 */
final class RelativeLayout {
    static final float AUTO = -1;
    /**
     * Example: 0.5 in a parent 800 wide gives 400 pixels. 1.5 is still a fraction, 2 is 2 pixels.
     */
    private static final float MAX_FRACTION = 1.5f;

    /** The other side of an actor for a given one, keeping its aspect ratio. */
    interface AutoSize {
        float getAutoWidth(float height);

        float getAutoHeight(float width);
    }

    private RelativeLayout() {
    }

    static <T extends Actor & AutoSize> void setSizeX(T actor, float width, float height) {
        // AUTO is tested before resolving, as -1 is within MAX_FRACTION and would otherwise become
        // minus the parent's size.
        setSize(actor, width == AUTO ? AUTO : resolve(width, parentWidth(actor)), height == AUTO ? AUTO : resolve(height, parentHeight(actor)));
    }

    static <T extends Actor & AutoSize> void setSizeRelative(T actor, float width, float height, Actor reference) {
        setSize(actor, width == AUTO ? AUTO : width * reference.getWidth(), height == AUTO ? AUTO : height * reference.getHeight());
    }

    private static <T extends Actor & AutoSize> void setSize(T actor, float width, float height) {
        if (width == AUTO) {
            // The derived side is computed from the other side after it is already in pixels.
            width = actor.getAutoWidth(height);
        } else if (height == AUTO) {
            height = actor.getAutoHeight(width);
        }
        actor.setSize(width, height);
    }

    static void setPositionX(Actor actor, float x, float y, int align) {
        actor.setPosition(resolve(x, parentWidth(actor)), resolve(y, parentHeight(actor)), align);
    }

    static void setPositionRelative(Actor actor, float x, float y, int align, Actor reference) {
        // The reference's position is in its parent's coordinates, so the actor should share that
        // parent.
        actor.setPosition(reference.getX() + x * reference.getWidth(), reference.getY() + y * reference.getHeight(), align);
    }

    private static float parentWidth(Actor actor) {
        // With no parent, the screen's size in pixels is used.
        return actor.hasParent() ? actor.getParent().getWidth() : Gdx.graphics.getWidth();
    }

    private static float parentHeight(Actor actor) {
        return actor.hasParent() ? actor.getParent().getHeight() : Gdx.graphics.getHeight();
    }

    private static float resolve(float value, float parentSize) {
        // Negative fractions count too. Example: -0.1 of 800 gives -80.
        return Math.abs(value) <= MAX_FRACTION ? value * parentSize : value;
    }
}
