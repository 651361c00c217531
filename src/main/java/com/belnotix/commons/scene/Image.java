/*
 * Draws one drawable inside the actor's bounds. setDrawable invalidates the actor, and layout, run
 * through validate at the start of draw, turns the scaling and align into the image rectangle that
 * drawImage reads. During a cross-fade, act advances the fade clock and draw paints the old
 * drawable fading out under the new one fading in. The String forms look drawables up in the skin.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.belnotix.commons.graphics.AppSkin;

/**
 * Shows a drawable, as libGDX's Image does (scaled by its scaling, placed by its align), with
 * drawables named in the skin, auto sizes that keep the drawable's aspect ratio, a cross-fade to
 * another drawable, and pooling.
 */
public class Image extends BaseWidget implements Pool.Poolable {
    protected Drawable drawable;
    protected Scaling scaling = Scaling.stretch;
    protected int align = Align.center;
    /**
     * The drawable's rectangle in the actor's local space, written only by layout. It is not
     * current until validate has run after a drawable or size change.
     */
    protected float imageX, imageY, imageWidth, imageHeight;

    /** The drawable fading out under the current one, and how far the fade is. */
    private Drawable fadingDrawable;
    /**
     * fadeTime counts up from zero in act. It is compared against fadeDuration to end the fade.
     */
    private float fadeDuration, fadeTime;

    public Image() {
    }

    public Image(String drawableName) {
        this(AppSkin.getInstance().getDrawable(drawableName));
    }

    public Image(Texture texture) {
        this(new TextureRegionDrawable(new TextureRegion(texture)));
    }

    /** The image starts at the drawable's size. */
    public Image(Drawable drawable) {
        setDrawable(drawable);
        // getPrefWidth and getPrefHeight give the drawable's minimum size, so a null drawable
        // leaves the image at 0 by 0.
        setSize(getPrefWidth(), getPrefHeight());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawableName) {
        setDrawable(AppSkin.getInstance().getDrawable(drawableName));
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /** Shows the named drawable, cross-fading from the current one over the given seconds. */
    public void fadeDrawable(String drawableName, float seconds) {
        // The current drawable is captured before setDrawable replaces it. It then fades out under
        // the new one.
        fadingDrawable = drawable;
        fadeDuration = seconds;
        fadeTime = 0;
        setDrawable(drawableName);
    }

    public void setPositionRelative(float x, float y, int align, Actor reference) {
        RelativeLayout.setPositionRelative(this, x, y, align, reference);
    }

    /** Keeps the drawable's aspect ratio. */
    @Override
    public float getAutoWidth(float height) {
        // A 40 by 20 drawable at height 60 gives 60 / 20 * 40 = 120, keeping the 2:1 ratio.
        return drawable == null ? super.getAutoWidth(height) : height / drawable.getMinHeight() * drawable.getMinWidth();
    }

    @Override
    public float getAutoHeight(float width) {
        return drawable == null ? super.getAutoHeight(width) : width / drawable.getMinWidth() * drawable.getMinHeight();
    }

    @Override
    public void layout() {
        if (drawable == null) return;
        Vector2 size = scaling.apply(drawable.getMinWidth(), drawable.getMinHeight(), getWidth(), getHeight());
        imageWidth = size.x;
        imageHeight = size.y;
        // The left bit wins over the right bit, and with neither bit the image is centred. For a
        // width of 100 and an imageWidth of 40, right gives 60 and centre gives 30.
        imageX = (align & Align.left) != 0 ? 0 : (align & Align.right) != 0 ? getWidth() - imageWidth : (getWidth() - imageWidth) / 2;
        imageY = (align & Align.bottom) != 0 ? 0 : (align & Align.top) != 0 ? getHeight() - imageHeight : (getHeight() - imageHeight) / 2;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (fadingDrawable != null) {
            fadeTime += delta;
            // Clearing the old drawable ends the fade, and from then on draw paints only the
            // current one.
            if (fadeTime >= fadeDuration) fadingDrawable = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        float alpha = getColor().a * parentAlpha;
        if (fadingDrawable != null) {
            // shown runs from 0 to 1 over the fade. Halfway through, both drawables are drawn at
            // half the actor's alpha.
            float shown = fadeTime / fadeDuration;
            drawImage(batch, fadingDrawable, alpha * (1 - shown));
            alpha *= shown;
        }
        drawImage(batch, drawable, alpha);
    }

    private void drawImage(Batch batch, Drawable drawable, float alpha) {
        if (drawable == null) return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, alpha);
        float x = getX() + imageX, y = getY() + imageY;
        // Only a TransformDrawable can scale or rotate about the origin, and the origin is given
        // relative to the image rectangle. Any other drawable just has its size multiplied by the
        // scale, with no rotation.
        if (drawable instanceof TransformDrawable && (getScaleX() != 1 || getScaleY() != 1 || getRotation() != 0)) {
            ((TransformDrawable) drawable).draw(batch, x, y, getOriginX() - imageX, getOriginY() - imageY,
                    imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
        } else {
            drawable.draw(batch, x, y, imageWidth * getScaleX(), imageHeight * getScaleY());
        }
    }

    @Override
    public float getPrefWidth() {
        return drawable == null ? 0 : drawable.getMinWidth();
    }

    @Override
    public float getPrefHeight() {
        return drawable == null ? 0 : drawable.getMinHeight();
    }

    /** Back to a plain state for the next use out of a pool: no actions, white, no drawable. */
    @Override
    public void reset() {
        clearActions();
        setColor(Color.WHITE);
        // The cast selects the Drawable overload rather than the String one.
        setDrawable((Drawable) null);
        fadingDrawable = null;
    }
}
