package com.belnotix.commons.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.belnotix.commons.graphics.AppSkin;

/**
 * A scrollable view of one widget, dragged with a finger. The widget is at least as large as the
 * pane (a Layout widget is sized to its preferred size); the scroll amounts count from its
 * top-left corner. A drag that ends further than flingMinDistance flings on with the finger's
 * speed, slowing down over FLING_TIME; onDragged reports each finished drag. With smooth
 * scrolling the view glides to a new amount, otherwise it jumps. The style's knobs show where the
 * view is, fading out after a scroll. Other children than the widget are drawn on top of it; all
 * children are clipped to the pane.
 */
public class ScrollPane extends BaseWidgetGroup {
    /**
     * In seconds. The fling's speed falls linearly from the drag's speed to zero over this time.
     */
    private static final float FLING_TIME = 1f;
    /** How far a finger may move before the touch becomes a drag, in pixels. */
    private static final float TAP_SQUARE = 14;

    /** A drag shorter than this (in pixels, along its longer axis) does not fling. */
    protected float flingMinDistance = 30;

    private final ScrollPaneStyle style;
    private Actor widget;
    private boolean disabledX, disabledY, smoothScrolling;
    private float amountX, amountY, visualAmountX, visualAmountY, maxX, maxY;
    private float velocityX, velocityY, flingTimer;
    private float fadeAlphaSeconds = 1, fadeDelaySeconds = 1, fadeAlpha, fadeDelay;
    private boolean dragging;

    /** With the skin's default style (none is fine: no scroll bars then). */
    public ScrollPane() {
        this(AppSkin.getInstance().get(ScrollPaneStyle.class));
    }

    public ScrollPane(String styleName) {
        this(AppSkin.getInstance().get(styleName, ScrollPaneStyle.class));
    }

    private ScrollPane(ScrollPaneStyle style) {
        this.style = style;
        // A capture listener sees touches before the children do, so the pane can take a drag away
        // from them.
        addCaptureListener(new InputListener() {
            private float startX, startY, lastX, lastY;
            private int pointer = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only one finger is followed; others are refused while it is down.
                if (this.pointer != -1) return false;
                this.pointer = pointer;
                startX = lastX = x;
                startY = lastY = y;
                // A new touch stops a running fling.
                flingTimer = 0;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != this.pointer) return;
                // Movement within TAP_SQUARE on both axes stays a touch of the children.
                if (!dragging && Math.abs(x - startX) < TAP_SQUARE && Math.abs(y - startY) < TAP_SQUARE) return;
                if (!dragging) {
                    dragging = true;
                    // The children lose the touch: a drag is no tap on them.
                    getStage().cancelTouchFocusExcept(this, ScrollPane.this);
                }
                // The floor avoids dividing by a zero frame time. Example: 5 pixels in 0.016 s is
                // about 312 pixels a second.
                float delta = Math.max(Gdx.graphics.getDeltaTime(), 0.001f);
                // A finger moving right lowers amountX, and one moving up raises amountY, showing
                // more of the widget's lower part.
                velocityX = disabledX ? 0 : (lastX - x) / delta;
                velocityY = disabledY ? 0 : (y - lastY) / delta;
                // Velocity comes from the last move only, so the fling keeps the finger's latest
                // speed.
                scrollBy(lastX - x, y - lastY);
                // While dragging, the view follows the finger at once, with no glide.
                updateVisualScroll();
                lastX = x;
                lastY = y;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != this.pointer) return;
                this.pointer = -1;
                // A touch that never became a drag neither flings nor calls onDragged.
                if (!dragging) return;
                dragging = false;
                // The distance is that of the whole drag, but the speed is that of its last move.
                if (Math.max(Math.abs(x - startX), Math.abs(y - startY)) >= flingMinDistance) flingTimer = FLING_TIME;
                onDragged(x - startX, y - startY);
            }
        });
    }

    public void setWidget(Actor widget) {
        // The old widget leaves this pane's children.
        if (this.widget != null) this.widget.remove();
        this.widget = widget;
        // Index 0 keeps the widget under the other children.
        if (widget != null) addActorAt(0, widget);
    }

    public void setScrollingDisabled(boolean x, boolean y) {
        disabledX = x;
        disabledY = y;
        invalidate();
    }

    public void setSmoothScrolling(boolean smooth) {
        smoothScrolling = smooth;
    }

    /** The scroll bars fade out over fadeAlphaSeconds, fadeDelaySeconds after the last scroll. */
    public void setupFadeScrollBars(float fadeAlphaSeconds, float fadeDelaySeconds) {
        this.fadeAlphaSeconds = fadeAlphaSeconds;
        this.fadeDelaySeconds = fadeDelaySeconds;
    }

    /** Scrolls as little as needed to show the area, given in the widget's coordinates. */
    public void scrollTo(float x, float y, float width, float height) {
        scrollTo(x, y, width, height, false);
    }

    /** Scrolls the area, given in the widget's coordinates, to the middle of the view. */
    public void scrollToCenter(float x, float y, float width, float height) {
        scrollTo(x, y, width, height, true);
    }

    private void scrollTo(float x, float y, float width, float height, boolean center) {
        validate();
        // Converts the area's bottom-up y to a distance from the widget's top. Example: pane 100
        // high, maxY 200, area at y 250 and 20 high gives top 30 and bottom 50.
        float top = maxY + getHeight() - (y + height), bottom = top + height;
        float toX = amountX, toY = amountY;
        if (center) {
            toX = x + (width - getWidth()) / 2;
            // Centring may ask for amounts out of range; scrollBy clamps them.
            toY = (top + bottom - getHeight()) / 2;
        } else {
            if (x + width > toX + getWidth()) toX = x + width - getWidth();
            // Tested after the right edge, so for an area wider than the view its left edge is
            // shown; likewise its top below.
            if (x < toX) toX = x;
            if (bottom > toY + getHeight()) toY = bottom - getHeight();
            if (top < toY) toY = top;
        }
        // The visual amounts are not set here, so with smooth scrolling the view glides there.
        scrollBy(toX - amountX, toY - amountY);
    }

    /** Shows the current scroll amounts at once, ending a glide. */
    public void updateVisualScroll() {
        visualAmountX = amountX;
        visualAmountY = amountY;
    }

    /** Called when a drag ends, with the finger's way from the start (x to the right, y up). */
    protected void onDragged(float distanceX, float distanceY) {
    }

    private void scrollBy(float x, float y) {
        float oldX = amountX, oldY = amountY;
        // A disabled axis always stays at 0.
        amountX = disabledX ? 0 : MathUtils.clamp(amountX + x, 0, maxX);
        amountY = disabledY ? 0 : MathUtils.clamp(amountY + y, 0, maxY);
        // The bars show again only when an amount really changed.
        if (amountX != oldX || amountY != oldY) {
            fadeAlpha = fadeAlphaSeconds;
            fadeDelay = fadeDelaySeconds;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (flingTimer > 0) {
            // Example: halfway through the fling the speed is 0.5 of the drag's.
            float speed = flingTimer / FLING_TIME;
            scrollBy(velocityX * speed * delta, velocityY * speed * delta);
            flingTimer -= delta;
        }
        // During a drag or fling the view follows the amounts directly.
        if (smoothScrolling && !dragging && flingTimer <= 0) {
            visualAmountX = approach(visualAmountX, amountX, delta);
            visualAmountY = approach(visualAmountY, amountY, delta);
        } else {
            updateVisualScroll();
        }
        // fadeAlpha counts down in seconds, only after the delay has run out.
        if (fadeDelay > 0) {
            fadeDelay -= delta;
        } else {
            fadeAlpha = Math.max(0, fadeAlpha - delta);
        }
    }

    private static float approach(float from, float to, float delta) {
        // At least 200 pixels a second, or 7 times the remaining distance per second. Example: 100
        // pixels away at delta 0.016 gives a step of 11.2. The min and max keep it from
        // overshooting.
        float step = Math.max(200, Math.abs(to - from) * 7) * delta;
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    /** Sizes the widget and works out how far it scrolls. */
    @Override
    public void layout() {
        super.layout();
        if (widget == null) return;
        float width = widget.getWidth(), height = widget.getHeight();
        // A Layout widget takes its preferred size; any other keeps its own.
        if (widget instanceof Layout) {
            width = ((Layout) widget).getPrefWidth();
            height = ((Layout) widget).getPrefHeight();
        }
        // On a disabled axis the widget is exactly as large as the pane.
        width = disabledX ? getWidth() : Math.max(getWidth(), width);
        height = disabledY ? getHeight() : Math.max(getHeight(), height);
        widget.setSize(width, height);
        maxX = Math.max(0, width - getWidth());
        maxY = Math.max(0, height - getHeight());
        // Clamps the amounts to the new maxima.
        scrollBy(0, 0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A widget resized from outside (one that is no Layout) is sized to the pane again.
        if (widget != null && !(MathUtils.isEqual(widget.getWidth(), getWidth() + maxX, 0.5f)
                && MathUtils.isEqual(widget.getHeight(), getHeight() + maxY, 0.5f))) invalidate();
        validate();
        // At a visual amount of 0 the widget's top meets the pane's top.
        if (widget != null) widget.setPosition(-visualAmountX, getHeight() - widget.getHeight() + visualAmountY);
        // Without a transform (BaseGroup's default) drawChildren offsets the children by the
        // pane's position, so the background, the clip and the knobs are placed there too.
        float x = isTransform() ? 0 : getX(), y = isTransform() ? 0 : getY();
        if (isTransform()) applyTransform(batch, computeTransform());
        drawBackground(batch, parentAlpha, x, y);
        // Flushed so the background is drawn before the clip starts, and the children below before
        // it ends.
        batch.flush();
        if (clipBegin(x, y, getWidth(), getHeight())) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
        drawScrollBars(batch, parentAlpha, x, y);
        if (isTransform()) resetTransform(batch);
    }

    private void drawScrollBars(Batch batch, float parentAlpha, float x, float y) {
        if (style == null || fadeAlpha <= 0 || fadeAlphaSeconds <= 0) return;
        Color color = getColor();
        // The bars are fully shown during the delay, then fade linearly over fadeAlphaSeconds.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * Math.min(1, fadeAlpha / fadeAlphaSeconds));
        if (style.vScrollKnob != null && maxY > 0) {
            Drawable knob = style.vScrollKnob;
            // Knob length is view over content. Example: pane 100 high and maxY 300 gives 25, but
            // never less than the knob's minimum height.
            float height = Math.max(knob.getMinHeight(), getHeight() * getHeight() / (getHeight() + maxY));
            // At an amount of 0 the knob sits at the top.
            knob.draw(batch, x + getWidth() - knob.getMinWidth(), y + (getHeight() - height) * (1 - visualAmountY / maxY),
                    knob.getMinWidth(), height);
        }
        if (style.hScrollKnob != null && maxX > 0) {
            Drawable knob = style.hScrollKnob;
            float width = Math.max(knob.getMinWidth(), getWidth() * getWidth() / (getWidth() + maxX));
            knob.draw(batch, x + (getWidth() - width) * visualAmountX / maxX, y, width, knob.getMinHeight());
        }
    }

    /** Nothing outside the pane is hit, though the widget goes on there. */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // In the pane's local coordinates.
        if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return null;
        return super.hit(x, y, touchable);
    }

    /** The knobs of the scroll bars; either may be null. */
    public static class ScrollPaneStyle {
        public Drawable vScrollKnob, hScrollKnob;
    }
}
