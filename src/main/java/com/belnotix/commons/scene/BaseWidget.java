package com.belnotix.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * A leaf widget with the relative layout helpers (rules in RelativeLayout) and alpha helpers.
 */
public class BaseWidget extends Widget implements BaseActor, RelativeLayout.AutoSize {
    /**
     * Defaults to false.
     */
    private boolean ignoresParentAlpha;

    public void setSizeX(float width, float height) {
        RelativeLayout.setSizeX(this, width, height);
    }

    public void setPositionX(float x, float y, int align) {
        RelativeLayout.setPositionX(this, x, y, align);
    }

    public void setSizeRelative(float width, float height, Actor reference) {
        // The width and height are read against the reference actor by RelativeLayout's rules.
        RelativeLayout.setSizeRelative(this, width, height, reference);
    }

    /** With nothing to keep the aspect ratio of, the width equals the height. */
    @Override
    public float getAutoWidth(float height) {
        return height;
    }

    @Override
    public float getAutoHeight(float width) {
        // The inverse of getAutoWidth; overriding one needs a matching override of the other.
        return width;
    }

    /** The alpha of the actor's colour, which fade actions change too. */
    public float getAlpha() {
        return getColor().a;
    }

    public void setAlpha(float alpha) {
        // Changes only the alpha and keeps the tint; a running fade action overwrites it.
        getColor().a = alpha;
    }

    @Override
    public boolean ignoresParentAlpha() {
        return ignoresParentAlpha;
    }

    public void setIgnoresParentAlpha(boolean ignore) {
        ignoresParentAlpha = ignore;
    }
}
