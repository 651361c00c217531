package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Pool;
import com.belnotix.commons.graphics.AppSkin;

/**
 * The base of the game's widgets: a group that lays out its children in layout() with the
 * relative helpers (rules in RelativeLayout), draws an optional skin background over its bounds
 * before the children, and can be pooled. Layout is validated before drawing, as in libGDX's
 * WidgetGroup.
 */
public class BaseWidgetGroup extends BaseGroup implements Layout, BaseActor, Pool.Poolable {
    private Drawable background;
    private boolean ignoresParentAlpha;
    /**
     * Starts invalid so the first draw lays out.
     */
    private boolean needsLayout = true;
    private boolean layoutEnabled = true;
    private boolean fillParent;

    public void setBackground(String drawableName) {
        setBackground(AppSkin.getInstance().getDrawable(drawableName));
    }

    /** Null for no background. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            addActor(actor);
        }
    }

    public void setSizeRelative(float width, float height, Actor reference) {
        RelativeLayout.setSizeRelative(this, width, height, reference);
    }

    public void setPositionRelative(float x, float y, int align, Actor reference) {
        RelativeLayout.setPositionRelative(this, x, y, align, reference);
    }

    /** Keeps the background's aspect ratio. */
    @Override
    public float getAutoWidth(float height) {
        Drawable background = getBackground();
        // Example: a background of min size 200 by 100 at height 50 gives width 100.
        return background == null ? super.getAutoWidth(height) : height / background.getMinHeight() * background.getMinWidth();
    }

    @Override
    public float getAutoHeight(float width) {
        Drawable background = getBackground();
        // Example: the same background at width 100 gives height 50.
        return background == null ? super.getAutoHeight(width) : width / background.getMinWidth() * background.getMinHeight();
    }

    /** The alpha of the actor's colour, which fade actions change too. */
    public float getAlpha() {
        return getColor().a;
    }

    public void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    @Override
    public boolean ignoresParentAlpha() {
        return ignoresParentAlpha;
    }

    public void setIgnoresParentAlpha(boolean ignore) {
        ignoresParentAlpha = ignore;
    }

    /** Back to a plain state for the next use out of a pool: no actions, white. */
    @Override
    public void reset() {
        clearActions();
        // Also sets alpha back to 1, which a fade may have left at 0.
        setColor(Color.WHITE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Lays out first so the background and the children draw at current bounds.
        validate();
        // The background and the children then draw at this group's alpha only.
        if (ignoresParentAlpha) parentAlpha = 1;
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            // With a transform the batch is in local coordinates, so the background starts at 0,
            // 0; without one it is placed at the group's position in the parent.
            drawBackground(batch, parentAlpha, 0, 0);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawBackground(batch, parentAlpha, getX(), getY());
            drawChildren(batch, parentAlpha);
        }
    }

    /** Draws the background at (x, y) over the group's size, tinted with its colour. */
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        Drawable background = getBackground();
        if (background == null) return;
        Color color = getColor();
        // The batch keeps this colour afterwards; each child sets its own.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        background.draw(batch, x, y, getWidth(), getHeight());
    }

    @Override
    public void layout() {
    }

    @Override
    public void invalidate() {
        needsLayout = true;
    }

    @Override
    public void invalidateHierarchy() {
        invalidate();
        // Lets the ancestors lay out again too.
        if (getParent() instanceof Layout) ((Layout) getParent()).invalidateHierarchy();
    }

    /** Lays out if invalid; a root-most group retries a few times for children that invalidate during layout. */
    @Override
    public void validate() {
        if (!layoutEnabled) return;
        // Runs on every validate; a changed parent size reaches sizeChanged, which invalidates.
        if (fillParent && hasParent()) setSize(getParent().getWidth(), getParent().getHeight());
        if (!needsLayout) return;
        // Cleared before layout so an invalidation during layout marks the group again.
        needsLayout = false;
        layout();
        // Only a group whose parent is not a Layout retries, at most five more times, so a layout
        // that always invalidates cannot loop forever.
        for (int i = 0; i < 5 && needsLayout && !(getParent() instanceof Layout); i++) {
            needsLayout = false;
            layout();
        }
    }

    @Override
    public void pack() {
        // Pref sizes are 0 here, so pack gives a 0 by 0 group unless a subclass overrides them.
        setSize(getPrefWidth(), getPrefHeight());
        validate();
    }

    @Override
    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
    }

    @Override
    public void setLayoutEnabled(boolean enabled) {
        layoutEnabled = enabled;
        // Reaches down the tree through children that are Layouts.
        for (Actor child : getChildren()) {
            if (child instanceof Layout) ((Layout) child).setLayoutEnabled(enabled);
        }
    }

    @Override
    protected void sizeChanged() {
        invalidate();
    }

    @Override
    protected void childrenChanged() {
        // Adding or removing a child relays out the ancestors as well.
        invalidateHierarchy();
    }

    @Override
    public float getMinWidth() {
        // The minimum equals the preferred size.
        return getPrefWidth();
    }

    @Override
    public float getMinHeight() {
        return getPrefHeight();
    }

    @Override
    public float getPrefWidth() {
        return 0;
    }

    @Override
    public float getPrefHeight() {
        return 0;
    }

    @Override
    public float getMaxWidth() {
        // In scene2d layouts a maximum of 0 means no maximum.
        return 0;
    }

    @Override
    public float getMaxHeight() {
        return 0;
    }
}
